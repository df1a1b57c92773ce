/*
 * Five-heart rating row built from an inflated layout. Tapping heart i calls setSelection(i),
 * which redraws all five hearts from that index. The same method stores the index and reports it
 * to an optional listener. The canSelect flag gates setSelection for both taps and direct calls.
 */
package com.lanvora.shouji.student.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvora.shouji.student.R;

public class RatingView extends LinearLayout {

    private ImageView[] texts = new ImageView[5];
    private ImageView[] hearts = new ImageView[5];
    /**
     * Zero-based index of the chosen heart; -1 means nothing has been chosen yet.
     */
    private int currentSelected = -1;
    private boolean canSelect = true;
    private OnSelectedListener onSelectedListener;


    public RatingView(Context context) {
        super(context);
        this.initView();
    }

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    private void initView() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        if (getContext() != null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated without attaching, then added below with full-width, wrap-height params
            // that replace the layout's own.
            LinearLayout rating_view = (LinearLayout) inflater.inflate(R.layout.layout_rating_view,(ViewGroup) RatingView.this.getRootView(),false);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            if(rating_view!= null){
                addView(rating_view,layoutParams);

                texts[0] =  (ImageView)RatingView.this.findViewById(R.id.course_info_rate_iv_like_1);
                texts[1] =  (ImageView)RatingView.this.findViewById(R.id.course_info_rate_iv_like_2);
                texts[2] =  (ImageView)RatingView.this.findViewById(R.id.course_info_rate_iv_like_3);
                texts[3] =  (ImageView)RatingView.this.findViewById(R.id.course_info_rate_iv_like_4);
                texts[4] =  (ImageView)RatingView.this.findViewById(R.id.course_info_rate_iv_like_5);

                hearts[0] =  (ImageView)RatingView.this.findViewById(R.id.course_info_rate_iv_heart_1);
                hearts[1] =  (ImageView)RatingView.this.findViewById(R.id.course_info_rate_iv_heart_2);
                hearts[2] =  (ImageView)RatingView.this.findViewById(R.id.course_info_rate_iv_heart_3);
                hearts[3] =  (ImageView)RatingView.this.findViewById(R.id.course_info_rate_iv_heart_4);
                hearts[4] =  (ImageView)RatingView.this.findViewById(R.id.course_info_rate_iv_heart_5);
                for(int i =0;i<5;i++){
                    // Copied into a final local because the anonymous listener can only capture
                    // final values.
                    final int finalI = i;
                    hearts[i].setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setSelection(finalI);
                        }
                    });
                }
            }
        }
    }

    /**
     * Hearts before piont get the selected image, piont gets selecting, later ones unselect; e.g.
     * piont=2 gives hearts 0 and 1 selected, 2 selecting, and 3 and 4 unselect. Out-of-range
     * values are not rejected: -1 leaves all five unselected, 7 marks all five selected, and the
     * value is still stored and reported.
     */
    public void setSelection(int piont) {
        // Locked views ignore programmatic calls too, so set the rating to display before calling
        // setCanSelect(false).
        if (!canSelect) {
            return;
        }

        for (int i = 0; i < 5; i++) {
            if (i < piont) {
                hearts[i].setImageResource(R.drawable.icon_heart_selected);
            }
            if (i == piont) {
                hearts[i].setImageResource(R.drawable.icon_heart_selecting);
            }
            if (i > piont) {
                hearts[i].setImageResource(R.drawable.icon_heart_unselect);
            }
        }
        currentSelected = piont;
        if (onSelectedListener != null) {
            onSelectedListener.onSelected(piont);
        }
    }

    /**
     * Returns -1 until the first setSelection succeeds.
     */
    public int getCurrentSelected() {
        return currentSelected;
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    public boolean isCanSelect() {
        return canSelect;
    }

    public void setCanSelect(boolean canSelect) {
        this.canSelect = canSelect;
    }

    public interface OnSelectedListener {
        /**
         * point is the zero-based heart index that was passed to setSelection, not a one-to-five
         * score.
         */
        void onSelected(int point);
    }

}
