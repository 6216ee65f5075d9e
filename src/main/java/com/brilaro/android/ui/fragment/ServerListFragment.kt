/*
 * Lets the user choose a server: it loads the server list, shows each entry with its icon, name
 * and a free or VIP label, and returns the tapped entry to the caller. The loading view is shown
 * during the request and hidden on success, while mServerList backs the adapter. The request is
 * disposed when the view goes away.
 */
package com.brilaro.android.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.brilaro.android.Constants
import com.brilaro.android.R
import com.brilaro.android.api.NetCode
import com.brilaro.android.api.RxApi
import com.brilaro.android.model.ServerItem
import com.brilaro.android.utils.MD5Util
import com.color365.lehocommkit2.adapter.BaseViewHolder
import com.color365.lehocommkit2.network.Params
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.widget.QMUIEmptyView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import net.soulwolf.meetrecycle.OnItemClickListener

class ServerListFragment : BasicFragment() {
    /**
     * Read by both the adapter and the click listener, so a position always maps to the item shown
     * in that row.
     */
    private val mServerList = ArrayList<ServerItem>()
    private val mAdapter = ServerListAdapter()
    private var mDisposable: Disposable? = null
    override fun getContentLayoutResourceId(): Int = R.layout.fragment_server_list

    override fun onViewCreated(view: View?, isPrepared: Boolean, savedInstanceState: Bundle?) {
        super.onViewCreated(view, isPrepared, savedInstanceState)

        this.view!!.findViewById<ImageView>(R.id.titleBackView)
                .run { setOnClickListener { finish() } }

        this.view!!.findViewById<RecyclerView>(R.id.serverListView)
                .run {
                    layoutManager = LinearLayoutManager(this@ServerListFragment.context)
                    addOnItemTouchListener(object :OnItemClickListener() {
                        override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
                            val data = Intent()
                            // The chosen ServerItem goes back under Constants.Extra.DATA with
                            // RESULT_OK, which is what HomeFragment checks for
                            // REQUEST_CODE_SERVERS.
                            data.putExtra(Constants.Extra.DATA, mServerList[position])
                            setResult(Activity.RESULT_OK, data)
                            finish()
                        }
                    })
                    adapter = mAdapter
                }
        loadData()
    }

    @SuppressLint("CheckResult")
    fun loadData() {
        // show(true) is the loading state; a failed request switches to show(false).
        view!!.findViewById<QMUIEmptyView>(R.id.emptyView)
                .run { show(true) }
        val t = (System.currentTimeMillis() / 1000).toString()
        // Signed the same way as HomeFragment's request, but this one also passes a cache value to
        // Params.
        val params = Params.create()
                .add("identify", Constants.AppParams.mIMEI)
                .add("t", t)
                .add("sign", MD5Util.md5(Constants.AppParams.mIMEI + "com.vpn.android" + t + "YOUR_APP_SECRET"))
                .cache(300000L)
        mDisposable = RxApi.request(Constants.RequestUrls.serverList, params, object : TypeToken<List<ServerItem>>() {})
                .map { ArrayList(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    view!!.findViewById<QMUIEmptyView>(R.id.emptyView).hide()
                    // The list is replaced rather than appended, so calling loadData again does
                    // not duplicate rows.
                    mServerList.clear()
                    mServerList.addAll(list)
                    mAdapter.notifyDataSetChanged()
                }, {
                    view!!.findViewById<QMUIEmptyView>(R.id.emptyView).show(false)
                })
    }

    override fun onDestroyView() {
        // Disposing stops a late response from reaching the callbacks, which look up views through
        // view!!.
        mDisposable?.dispose()
        super.onDestroyView()
    }

    inner class ServerListAdapter : RecyclerView.Adapter<BaseViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return BaseViewHolder.get(context, parent, R.layout.layout_server_item)
        }

        override fun getItemCount(): Int = mServerList.size

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val item = mServerList[position]
            holder.setImage(R.id.itemIconView, NetCode.jointImage(item.icon))
            holder.setText(R.id.itemNameView, item.name)
            // Type 2 is labelled free; every other type is labelled VIP.
            holder.setText(R.id.itemVipLimitView, if (item.type == 2) R.string.free else R.string.vip)
        }
    }
}
