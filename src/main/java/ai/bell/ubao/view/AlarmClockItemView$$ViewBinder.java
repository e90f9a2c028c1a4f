/*
 * Connects the seven widget fields of an AlarmClockItemView to views found in source, and clears
 * them again. bind looks up each id through the finder and casts the view to the field's type.
 * unbind nulls the same seven fields, so the target no longer holds the views.
 */
package ai.bell.ubao.view;

import ai.bell.ubao.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class AlarmClockItemView$$ViewBinder<T extends AlarmClockItemView> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView is used for every id, so a layout missing any of these ids makes binding fail
   * instead of leaving a field null. The quoted string names that field in the error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_delete, "field 'll_delete'");
    target.ll_delete = finder.castView(view, R.id.ll_delete, "field 'll_delete'");
    view = finder.findRequiredView(source, R.id.tv_alarm_time, "field 'tv_alarm_time'");
    target.tv_alarm_time = finder.castView(view, R.id.tv_alarm_time, "field 'tv_alarm_time'");
    view = finder.findRequiredView(source, R.id.tv_alarm_morning_after, "field 'tv_alarm_morning_after'");
    target.tv_alarm_morning_after = finder.castView(view, R.id.tv_alarm_morning_after, "field 'tv_alarm_morning_after'");
    view = finder.findRequiredView(source, R.id.tv_alarm_function, "field 'tv_alarm_function'");
    target.tv_alarm_function = finder.castView(view, R.id.tv_alarm_function, "field 'tv_alarm_function'");
    view = finder.findRequiredView(source, R.id.tv_alarm_days, "field 'tv_alarm_days'");
    target.tv_alarm_days = finder.castView(view, R.id.tv_alarm_days, "field 'tv_alarm_days'");
    view = finder.findRequiredView(source, R.id.iv_alarm_next, "field 'iv_alarm_next'");
    target.iv_alarm_next = finder.castView(view, R.id.iv_alarm_next, "field 'iv_alarm_next'");
    view = finder.findRequiredView(source, R.id.iv_alarm_switch, "field 'iv_alarm_switch'");
    target.iv_alarm_switch = finder.castView(view, R.id.iv_alarm_switch, "field 'iv_alarm_switch'");
  }

  /**
   * Must stay in step with bind: any field bound there needs clearing here too.
   */
  @Override public void unbind(T target) {
    target.ll_delete = null;
    target.tv_alarm_time = null;
    target.tv_alarm_morning_after = null;
    target.tv_alarm_function = null;
    target.tv_alarm_days = null;
    target.iv_alarm_next = null;
    target.iv_alarm_switch = null;
  }
}
