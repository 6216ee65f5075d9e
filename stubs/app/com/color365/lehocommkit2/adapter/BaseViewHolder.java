// Stand-in for lehocommkit2's BaseViewHolder: inflates a row and fills its views by id.
package com.color365.lehocommkit2.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private BaseViewHolder(View itemView) {
        super(itemView);
    }

    public static BaseViewHolder get(Context context, ViewGroup parent, int layoutId) {
        return new BaseViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    public void setText(int viewId, CharSequence text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
    }

    public void setText(int viewId, int resId) {
        ((TextView) itemView.findViewById(viewId)).setText(resId);
    }

    /** An image view from the url; a Fresco drawee loads it through its own pipeline. */
    public void setImage(int viewId, String url) {
        ((ImageView) itemView.findViewById(viewId)).setImageURI(Uri.parse(url));
    }
}
