/*
 * Gives each layout view id used by the app a second name in one class, with every constant
 * holding the same int as the R.id entry of the same name, so code can refer to a view as
 * ViewIds.x or as R.id.x.
 */
package app;

import com.privifen.simpleroutine.R;

/**
 * View ids of the app's layouts, each equal to its R.id value.
 */
public final class ViewIds {
    public static final int btn_week_daily = R.id.btn_week_daily;
    public static final int btn_week_layout = R.id.btn_week_layout;
    public static final int btn_week_travel = R.id.btn_week_travel;
    public static final int btn_week_weekend = R.id.btn_week_weekend;
    public static final int cb_week_layout = R.id.cb_week_layout;
    public static final int iv_back_daily = R.id.iv_back_daily;
    public static final int iv_back_travel = R.id.iv_back_travel;
    public static final int iv_back_weekend = R.id.iv_back_weekend;
    public static final int iv_daily = R.id.iv_daily;
    public static final int iv_next_daily = R.id.iv_next_daily;
    public static final int iv_next_travel = R.id.iv_next_travel;
    public static final int iv_next_weekend = R.id.iv_next_weekend;
    public static final int iv_travel = R.id.iv_travel;
    public static final int iv_weekend = R.id.iv_weekend;
    public static final int rv_daily = R.id.rv_daily;
    public static final int rv_travel = R.id.rv_travel;
    public static final int rv_weekend = R.id.rv_weekend;
    public static final int tv_daily = R.id.tv_daily;
    public static final int tv_date_dialog = R.id.tv_date_dialog;
    public static final int tv_description_dialog = R.id.tv_description_dialog;
    public static final int tv_time_dialog = R.id.tv_time_dialog;
    public static final int tv_title_dialog = R.id.tv_title_dialog;
    public static final int tv_week_dialog = R.id.tv_week_dialog;
    /**
     * vp_main is the ViewPager that the tests look up on MainActivity to switch tabs.
     */
    public static final int vp_main = R.id.vp_main;
}
