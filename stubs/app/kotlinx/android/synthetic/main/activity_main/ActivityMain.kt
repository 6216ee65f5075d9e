// Stand-in for the view property that Kotlin's Android Extensions (a Gradle-only compiler plugin)
// generates for activity_main.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.support.v4.app.FragmentTabHost
import com.brilaro.android.R

val Activity.mainTabHost: FragmentTabHost
    get() = findViewById(R.id.mainTabHost)
