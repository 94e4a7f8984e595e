/*
 * Maps a three-level rating id to a level and gives each level its colour, face icon and wave
 * drawable. The levels are worse (1), bad (2) and good (3). The icons are the same bad, middle and
 * good faces that VoiceAbilityView1 uses for its score bands.
 */
package com.wu.main.widget.view.ask;

import com.wu.main.R;

public enum EvaluationType {

    worse(1),
    bad(2),
    good(3);

    private int id;

    EvaluationType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Any id outside 1 to 3, such as 0 or 4, yields good rather than null or an exception, so
     * callers cannot tell an unknown id from a real good rating.
     */
    public static EvaluationType getType(int id) {
        EvaluationType type;
        switch (id) {
            case 1:
                type = worse;
                break;
            case 2:
                type = bad;
                break;
            case 3:
                type = good;
                break;
            default:
                type = good;
                break;
        }
        return type;
    }

    /**
     * worse gives alert, bad gives y1 and good gives g1; good here differs from the subcolor that
     * VoiceAbilityView1 uses for its high band.
     */
    public int getLabelColorResId() {

        int colorRes;
        switch (this) {
            case worse:
                colorRes = R.color.alert;
                break;
            case bad:
                colorRes = R.color.y1;
                break;
            case good:
                colorRes = R.color.g1;
                break;
            default:
                colorRes = R.color.g1;
                break;
        }
        return colorRes;
    }

    public int getRemarkTagIconResId() {

        int iconRes;
        switch (this) {
            case worse:
                iconRes = R.mipmap.coach_bad_point;
                break;
            case bad:
                iconRes = R.mipmap.coach_soso_point;
                break;
            case good:
                iconRes = R.mipmap.coach_good_point;
                break;
            default:
                iconRes = R.mipmap.coach_good_point;
                break;
        }
        return iconRes;
    }

    public int getWaveResId(){
        int resId;
        switch (this) {
            case worse:
                resId = R.drawable.shape_wave_r;
                break;
            case bad:
                resId = R.drawable.shape_wave_y;
                break;
            case good:
                resId = R.drawable.shape_wave_g;
                break;
            default:
                resId = R.drawable.shape_wave_g;
                break;
        }
        return resId;
    }

}
