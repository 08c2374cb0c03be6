package info.telrerel.timer.util;

// One row of the history list: the formatted value.
public class CountTimerHistoryUtil {
    /**
     * Null until set. The history adapter passes it to the row as given.
     */
    private String txtVal1;

    public String getTxtVal1() { return txtVal1; }
    public void setTxtVal1(String txtVal1) { this.txtVal1 = txtVal1; }
}
