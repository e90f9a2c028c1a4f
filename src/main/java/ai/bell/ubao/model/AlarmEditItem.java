/*
 * Copies of an item can be edited apart from the original through clone.
 */
package ai.bell.ubao.model;

/**
 * 闹钟重复日期的一项：名称（周一…周日）、是否选中、星期 id（周日为 0）
 */
public class AlarmEditItem implements Cloneable {
    private String name;
    private boolean checked;
    private int id;

    public AlarmEditItem(String name, boolean checked, int id) {
        this.name = name;
        this.checked = checked;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public AlarmEditItem clone() {
        // Object.clone copies the three fields, a String reference and two primitives, so toggling
        // checked on the copy leaves the original untouched; the AssertionError cannot occur
        // because the class implements Cloneable.
        try {
            return (AlarmEditItem) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
