/*
 * Shows a full-screen popup with a single acknowledge button that closes it and then notifies an
 * optional listener. The layout is inflated in the constructor, outside taps do not close it, and
 * clipping is off so it can cover the whole screen.
 */
package com.pelvenia.color.paint.cn.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelvenia.color.paint.cn.R;

public class PermissionHintPop extends PopupWindow {

    private Context mContext;
    private ConstraintLayout mRootPopView;
    private IPermissionHintListener listener;


    public PermissionHintPop(Context context) {
        mContext = context;
        //点击外部不关闭窗口
        setOutsideTouchable(false);
        setClippingEnabled(false);

        setAnimationStyle(R.style.anim_popupWindow);
        initView();
    }


    private void initView() {
        //PopupWindow 布局转换
        View view = View.inflate(mContext, R.layout.pop_permission_hint, null);
        setContentView(view);
        //设置宽高铺满
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mRootPopView = view.findViewById(R.id.root_pop);
        TextView tvKnow = view.findViewById(R.id.tv_permission_know);

        //"知道了"按钮点击
        tvKnow.setOnClickListener(v -> {
            // Dismissed before the callback, so the listener runs with the popup already closed
            // and may open another window.
            dismiss();
            if (listener != null) {
                listener.onClickTvKnow();
            }
        });

    }


    public interface IPermissionHintListener {
        void onClickTvKnow();
    }

    public void setClickListener(IPermissionHintListener listener) {
        // Without a listener, the button still closes the popup.
        this.listener = listener;
    }


}
