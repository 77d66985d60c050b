/*
 * Shows a full-screen popup with the privacy consent text, two tappable policy links and
 * allow/reject controls. Taps are forwarded to a listener set through setClickListener. The
 * constructor inflates the layout, builds the styled text and wires the buttons, so the popup is
 * ready once constructed. Neither button dismisses it; the listener's owner must do that.
 */
package com.pelvenia.color.paint.cn.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelvenia.color.paint.cn.R;

public class PermissionAccessPop extends PopupWindow {

    private Context mContext;
    private ConstraintLayout mRootPopView;
    private IPermissionAccessListener listener;

    public PermissionAccessPop(Context context) {
        mContext = context;
        //点击外部不关闭窗口
        setOutsideTouchable(false);
        // With clipping off, the window can extend past the screen bounds, so the match-parent
        // layout can cover them.
        setClippingEnabled(false);

        setAnimationStyle(R.style.anim_popupWindow);
        initView();
    }


    private void initView() {
        //PopupWindow 布局转换
        View view = View.inflate(mContext, R.layout.pop_permission_access_splash, null);
        setContentView(view);
        //设置宽高铺满
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mRootPopView = view.findViewById(R.id.root_pop);
        Button btnAllow = view.findViewById(R.id.btn_allow);
        TextView tvReject = view.findViewById(R.id.tv_reject);
        TextView tvContent = view.findViewById(R.id.tv_content);
        initTvContent(tvContent);

        //允许授权按钮点击
        btnAllow.setOnClickListener(v -> {
            //手动置false 防止多次点击
            btnAllow.setClickable(false);
            // The allow button stays unclickable after the first tap even with no listener set.
            // Nothing here makes it clickable again.
            if (listener != null) {
                listener.onClickAllow();
            }
        });

        //拒绝授权点击
        tvReject.setOnClickListener(v -> {
            // Reject only notifies, so the popup stays open unless the listener dismisses it.
            if (listener != null) {
                listener.onClickReject();
            }
        });

    }

    public ConstraintLayout getPopContentView(){
        return mRootPopView;
    }

    //设置TextView格式
    private void initTvContent(TextView tvContent) {

        //设置文字格式
        SpannableStringBuilder style = new SpannableStringBuilder();

        SpannableString message1 = new SpannableString("欢迎使用魔法手指涂色故事书！我们非常重视您的个人隐私和隐私保护，在您使用我们的产品前，请务必阅读并理解《隐私政策》和《服务协议》。我们将严格按照经您同意的各项条款使用您的个人信息，以便更好的为您服务。\n\n");

        //《隐私政策》可点击并设置字体颜色
        int startIndex = 51;
        // Start and end are character offsets into message1, with the end exclusive. Any edit to
        // the message text must shift these and the second link's offsets to match.
        int endIndex = 57;
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    // Any startActivity failure, such as no app to view the link, is caught and
                    // printed.
                    Uri uri = Uri.parse("http://cdn.example/magic_finger_coloring_story_book/privacy-policy.html");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (mContext != null) {
                        mContext.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Only the underline is turned off and super is not called. The link colour
                // therefore comes from the ForegroundColorSpan set below, not the default link
                // style.
                ds.setUnderlineText(false);
            }
        };
        message1.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        message1.setSpan(new ForegroundColorSpan(Color.parseColor("#3F77FD")), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The second link starts one character after the first link's exclusive end.
        int startIndex2 = 58;
        int endIndex2 = 64;
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Uri uri = Uri.parse("http://cdn.example/magic_finger_coloring_story_book/service-policy.html");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (mContext != null) {
                        mContext.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        message1.setSpan(clickableSpan2, startIndex2, endIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        message1.setSpan(new ForegroundColorSpan(Color.parseColor("#3F77FD")), startIndex2, endIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The bold span at offsets 36 to 40 is tied to this exact text in the same way.
        SpannableString message2 = new SpannableString("另外魔法手指涂色故事书需要您授权以下权限来保证您的体验：部分手机需要获取设备信息权限，用于为您推荐更适合的内容。");
        //加粗
        message2.setSpan(new StyleSpan(Typeface.BOLD), 36, 40, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        style.append(message1).append(message2);
        tvContent.setText(style);
        // Without LinkMovementMethod, taps would not reach the ClickableSpans.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public interface IPermissionAccessListener {
        void onClickAllow();
        void onClickReject();
    }

    public void setClickListener(IPermissionAccessListener listener) {
        // Only one listener is held, and a later call replaces it. Until one is set, taps only
        // disable the allow button.
        this.listener = listener;
    }


}
