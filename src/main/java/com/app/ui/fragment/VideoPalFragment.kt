/*
 * Shows a score page with a header image, a total and a list, loaded from the server for one score
 * type. onCreateView inflates the layout, initView looks up views and wires clicks and the list,
 * then initData picks the header by the "type" argument and sends a GetScoreRequest with this
 * fragment as listener. The request callbacks show a loading dialog on start and hide it on
 * success or failure, and on success bindingData fills in the total and the list. Button actions
 * go through the host activity held in mContent, so they do nothing until onAttach sets it.
 */
package com.app.ui.fragment

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.app.R
import com.app.YYApplication
import com.app.net.RequestManager
import com.app.util.AppUtils
import com.app.model.request.GetScoreRequest
import com.app.model.response.GetScoreResponse
import com.app.ui.activity.VideoPalActivity
import com.app.ui.adapter.VideoPalAdapter
import com.app.widget.HotFixRecyclerView
import com.yy.ui.fragment.MyFragment
import com.yy.util.net.ChangeInfoListener

class VideoPalFragment : MyFragment(), ChangeInfoListener {
    var rootView: View?=null;
    var mContent: VideoPalActivity?=null;
    var decView: ImageView?=null;
    var scoreTitleView: TextView?=null;
    override fun onVisible(isVisible: Boolean) {
        if(!isVisible){
            initData();
        }
    }
    /**
     * Builds a fragment with an empty argument bundle, so initData finds no "type" key and falls
     * back to 0, the rose view.
     */
    fun newInstance() : VideoPalFragment {
        var bundle=Bundle();
        var fragment=VideoPalFragment();
        fragment.arguments=bundle;
        return fragment
    }
    /**
     * The host must be a VideoPalActivity; any other activity type makes this cast throw.
     */
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity);
        mContent=activity as VideoPalActivity?;
    }

    /**
     * initView must run before initData, because initData sets the image and label through decView
     * and scoreTitleView, which initView looks up.
     */
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_video_pal, parent, false)
        initView();
        initData();
        return rootView;
    }
    private fun initView(){
        decView=rootView?.findViewById(R.id.id_dec_bg);
        scoreTitleView=rootView?.findViewById(R.id.id_test);
        rootView?.findViewById<TextView>(R.id.btn_extracty)?.setOnClickListener {
            if(mContent!=null){
                mContent!!.showVideoGirlExtractyActivity();
            }
        }
        // Opens the protocol page only when the application config and its other-config section
        // are both loaded; otherwise the tap does nothing.
        rootView?.findViewById<TextView>(R.id.id_protocol)?.setOnClickListener {
            var response=YYApplication.getInstance().getConfigInfo();
            if(response!=null&&response!!.getOtherCfg()!=null){
                var url=response.getOtherCfg().getRedPacketProtocolUrl();
                if(mContent!=null){
                    mContent!!.showWebViewActivity(url,"使用协议");
                }
            }

        }
        rootView?.findViewById<Button>(R.id.id_back)?.setOnClickListener(View.OnClickListener { view ->
            if (mContent!=null){
                mContent!!.finish()
            }
        });
        var rv_msg=rootView?.findViewById<HotFixRecyclerView>(R.id.id_list) as RecyclerView;
        rv_msg?.setLayoutManager(LinearLayoutManager(YYApplication.getInstance()))
        // Adds a 1 dp gap above every row except the first: the row at position 0 stays flush, and
        // rows 1, 2 and later each get outRect.top set to 1 dp converted to pixels.
        rv_msg?.addItemDecoration(object : RecyclerView.ItemDecoration(){
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State?
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                if(parent.getChildPosition(view)!=0){
                    outRect.top=(AppUtils.dpToPx(1f));
                }
            }

        })
    }
    private fun initData(){
        // getInt returns 0 when the key is absent, so a missing type and type 0 both show roses;
        // any other value shows charm.
        var type=0;
        if(arguments!=null){
           type= arguments!!.getInt("type");
        }
        if(type==0){
            decView?.setImageDrawable(resources.getDrawable(R.drawable.icon_flower));
            scoreTitleView?.setText("得到的玫瑰");
        }else{
            decView?.setImageDrawable(resources.getDrawable(R.drawable.charm_msg_bg));
            scoreTitleView?.setText("得到的魅力值");
        }
        // The reply arrives through this fragment's ChangeInfoListener callbacks below.
        var request=GetScoreRequest(type);
        RequestManager.getInstance().sendRequest(request,GetScoreResponse::class.java,this);
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResponeStart(url: String?) {
        if(null!=mContent){
            mContent!!.showLoadingDialog("正在加载...");
        }
    }

    /**
     * Progress updates are ignored; only start, success and failure change the screen.
     */
    override fun onLoading(url: String?, count: Long, current: Long) {

    }

    /**
     * The dialog is dismissed before binding, and data of any type other than GetScoreResponse is
     * dropped without binding.
     */
    override fun onSuccess(url: String?, data: Any?) {
        if(null!=mContent){
            mContent!!.dismissLoadingDialog()
        }
        if(data is GetScoreResponse){
            bindingData(data);
        }
    }
    private fun bindingData(data: GetScoreResponse){
        // Looks views up in the fragment's root view, so this must run while that view exists.
        if(null!=view.findViewById<TextView>(R.id.id_red_rose_count)){
            view.findViewById<TextView>(R.id.id_red_rose_count).text=data.totalScore;
        }
        // A null or empty list leaves the current adapter in place, so rows from an earlier load
        // stay visible.
        if(data.listScore!=null&&data.listScore.size>0){
            var adapter=VideoPalAdapter(data.listScore);
            adapter.setMsgType(data.type)
            if(null!=view.findViewById<HotFixRecyclerView>(R.id.id_list)){
                view.findViewById<HotFixRecyclerView>(R.id.id_list).adapter=adapter;
                view.findViewById<HotFixRecyclerView>(R.id.id_list).adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Hides the loading dialog and keeps whatever was already shown; no error is displayed.
     */
    override fun onFailure(url: String?, error: Throwable?, code: Int, msg: String?) {
        if(null!=mContent){
            mContent!!.dismissLoadingDialog()
        }
    }
}
