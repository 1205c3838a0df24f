/*
 * Butter Knife view binder for ChangePasswordFragment: it copies the four views from the inflated
 * layout into the fragment's annotated fields, and unbind clears them again.
 */
package com.draletor.nexus.ui.main.settings;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.draletor.nexus.R;

public class ChangePasswordActivity$ChangePasswordFragment$$ViewBinder<T extends ChangePasswordActivity.ChangePasswordFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required; the description string names the field when a view is missing or has
   * the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_text_old_password, "field 'mOldPwd'");
    target.mOldPwd = finder.castView(view, R.id.edit_text_old_password, "field 'mOldPwd'");
    view = finder.findRequiredView(source, R.id.edit_text_new_password, "field 'mNewPwd'");
    target.mNewPwd = finder.castView(view, R.id.edit_text_new_password, "field 'mNewPwd'");
    view = finder.findRequiredView(source, R.id.edit_text_new_password_confirm, "field 'mNewPwdConfirm'");
    target.mNewPwdConfirm = finder.castView(view, R.id.edit_text_new_password_confirm, "field 'mNewPwdConfirm'");
    view = finder.findRequiredView(source, R.id.button_change_password, "field 'mChangePwd'");
    target.mChangePwd = finder.castView(view, R.id.button_change_password, "field 'mChangePwd'");
  }

  /**
   * Nulls the fields so the fragment no longer holds the views.
   */
  @Override public void unbind(T target) {
    target.mOldPwd = null;
    target.mNewPwd = null;
    target.mNewPwdConfirm = null;
    target.mChangePwd = null;
  }
}
