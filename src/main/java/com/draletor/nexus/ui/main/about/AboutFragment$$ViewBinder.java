/*
 * Binds AboutFragment's annotated view fields from an inflated view, and clears them again on
 * unbind. For each id, bind looks the view up through the finder, which throws if the view is
 * missing, then casts it to the field's type. The field-name string only labels that failure.
 */
package com.draletor.nexus.ui.main.about;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draletor.nexus.R;

public class AboutFragment$$ViewBinder<T extends com.draletor.nexus.ui.main.about.AboutFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_view_version, "field 'textViewVersion'");
    target.textViewVersion = finder.castView(view, R.id.text_view_version, "field 'textViewVersion'");
    view = finder.findRequiredView(source, R.id.view_padding_left, "field 'viewPaddingLeft'");
    // No cast here, since the field is a plain View.
    target.viewPaddingLeft = view;
    view = finder.findRequiredView(source, android.R.id.text1, "field 'text1'");
    target.text1 = finder.castView(view, android.R.id.text1, "field 'text1'");
    view = finder.findRequiredView(source, R.id.image_view_next, "field 'imageViewNext'");
    target.imageViewNext = finder.castView(view, R.id.image_view_next, "field 'imageViewNext'");
    view = finder.findRequiredView(source, R.id.liner_layout_check_update, "field 'linerLayoutCheckUpdate'");
    target.linerLayoutCheckUpdate = finder.castView(view, R.id.liner_layout_check_update, "field 'linerLayoutCheckUpdate'");
  }

  /**
   * Called through ButterKnife.unbind in onDestroyView, so the fragment keeps no view references
   * once its view is gone.
   */
  @Override
  public void unbind(T target) {
    target.textViewVersion = null;
    target.viewPaddingLeft = null;
    target.text1 = null;
    target.imageViewNext = null;
    target.linerLayoutCheckUpdate = null;
  }
}
