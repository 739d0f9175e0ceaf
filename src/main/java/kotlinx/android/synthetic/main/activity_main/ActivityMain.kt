// Stands in for the view properties the retired kotlin-android-extensions plugin generated from
// res/layout/activity_main.xml: each property looks up the view whose id has the same name.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.sylevik.zcgame.wzzc.R
import com.sylevik.zcgame.wzzc.view.LoadingView

val Activity.err_view: LinearLayout get() = findViewById(R.id.err_view)

val Activity.loadView: LoadingView get() = findViewById(R.id.loadView)

val Activity.scrollview: ScrollView get() = findViewById(R.id.scrollview)

val Activity.nickname_tv: TextView get() = findViewById(R.id.nickname_tv)

val Activity.no_login_lay: RelativeLayout get() = findViewById(R.id.no_login_lay)

val Activity.logined_lay: RelativeLayout get() = findViewById(R.id.logined_lay)

val Activity.down_load_news_tv: TextView get() = findViewById(R.id.down_load_news_tv)

val Activity.refresh_iv: ImageView get() = findViewById(R.id.refresh_iv)
