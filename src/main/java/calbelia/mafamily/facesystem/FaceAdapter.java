/*
 * Turns text into TextView content by feeding each character to a DFA sized by the accessor's face
 * count. Characters that leave the DFA in state 0 are appended as plain text, and characters
 * inside a partial match are held in faceBuf. When the DFA reaches a state it marks as a code,
 * that face's drawable is appended in place of the held text.
 */
package calbelia.mafamily.facesystem;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

/**
 * FaceAdapter主要功能是将输入的字符串进行解析，查看是否能找出其中的FaceCode，
 * 能找出则用相应的图片替换，否则输出原始文本。
 */
public class FaceAdapter {

    private SpannableStringBuilder ssb;
    private FaceAccessor faceAccessor;
    private DFA dfa;

    public FaceAdapter(FaceAccessor faceAccessor) {
        this.faceAccessor = faceAccessor;
        dfa = new DFA(faceAccessor.getFaceNum());
    }

    public void matchOnce(TextView tv, String context) {
        // One-space builder whose only character is covered by the image span, so each time it is
        // appended it shows as the drawable.
        SpannableStringBuilder ssb =  new SpannableStringBuilder(" ");
        int dfaStatus = 0;
        StringBuffer faceBuf = new StringBuffer();
        boolean textFlag = false;
        for (int i = 0; i < context.length(); i++) {
            dfaStatus = dfa.transition(dfaStatus, context.charAt(i));
            if (dfaStatus != 0) {
                if (dfa.containsCode(dfaStatus)) {
                    Drawable drawable = faceAccessor.getFaceDrawable(dfa.tagForCode(dfaStatus));
                    // ImageSpan draws the drawable within its bounds, so they are set to its
                    // intrinsic size here.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ImageSpan imgSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                    ssb.setSpan(imgSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv.append(ssb);

                    dfaStatus = 0;
                    faceBuf.delete(0, faceBuf.length());
                } else {
                    textFlag = true;
                    faceBuf.append(context.charAt(i));
                }
            }
            else{
                // A partial match that broke off is flushed as plain text before the current
                // character is appended.
                if(textFlag){
                    tv.append(faceBuf);
                    faceBuf.delete(0, faceBuf.length());
                    textFlag = false;
                }

                tv.append("" + context.charAt(i));
            }
        }
        // text that started like a face code but never completed one
        if (textFlag) {
            tv.append(faceBuf);
        }
    }

    public SpannableStringBuilder beginMatch(String context) {
        return ssb;
    }

    public SpannableStringBuilder continueMatch(String context) {

        return ssb;
    }

    public SpannableStringBuilder endMatch(String context) {
        return ssb;
    }

}
