/*
 * Turns a TextInputLayout's end icon into a show/hide password toggle. initialize sets the eye
 * drawable and click handler, registers listeners for edit-text attachment and end-icon changes,
 * and masks the text when the input type is a password variation. The checked state of endIconView
 * tracks whether the text is shown: it is updated on attach and before every text change by the
 * shared textWatcher. The watcher is removed again once another end icon replaces the toggle.
 */
package app.ui.textinput;

import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.internal.TextWatcherAdapter;
import com.google.android.material.textfield.TextInputLayout;
import com.myfull.appstore.R;


public class PasswordEndIconDelegate extends EndIconDelegate {
    public final TextWatcher textWatcher = new TextWatcherAdapter() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Checked means the text is not masked, because isPasswordVisible is true only while
            // the password transformation is set.
            endIconView.setChecked(!isPasswordVisible(PasswordEndIconDelegate.this));
        }
    };
    public final TextInputLayout.OnEditTextAttachedListener editTextAttachedListener =
            new TextInputLayout.OnEditTextAttachedListener() {
        @Override
        public void onEditTextAttached(TextInputLayout textInputLayout) {
            EditText editText = textInputLayout.getEditText();
            textInputLayout.setEndIconVisible(true);
            textInputLayout.setEndIconCheckable(true);
            endIconView.setChecked(!isPasswordVisible(PasswordEndIconDelegate.this));
            // Removing the watcher before adding it leaves a single copy on the field if the same
            // edit text is attached again.
            editText.removeTextChangedListener(textWatcher);
            editText.addTextChangedListener(textWatcher);
        }
    };
    public final TextInputLayout.OnEndIconChangedListener endIconChangeListener =
            new TextInputLayout.OnEndIconChangedListener() {
        @Override
        public void onEndIconChanged(TextInputLayout textInputLayout, int previousIconId) {
            EditText edit = textInputLayout.getEditText();
            // Runs only when the icon just replaced was the password toggle; the text is masked
            // again so switching icons does not leave it readable.
            if (edit != null && previousIconId == TextInputLayout.END_ICON_PASSWORD_TOGGLE) {
                edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // The watcher is taken off in a later message on the view's queue rather than
                // during this callback.
                edit.post(new Runnable() {
                    @Override
                    public void run() {
                        edit.removeTextChangedListener(textWatcher);
                    }
                });
            }
        }
    };

    public PasswordEndIconDelegate(TextInputLayout textInputLayout) {
        super(textInputLayout);
    }

    public static boolean isPasswordVisible(PasswordEndIconDelegate delegate) {
        EditText edit = delegate.textInputLayout.getEditText();
        // False when there is no edit text; true means the text is masked, whatever the method
        // name suggests.
        return edit != null && edit.getTransformationMethod() instanceof PasswordTransformationMethod;
    }

    @Override
    public void initialize() {
        textInputLayout.setEndIconDrawable(AppCompatResources.getDrawable(context, R.drawable.design_password_eye));
        textInputLayout.setEndIconContentDescription(
                textInputLayout.getResources().getText(R.string.password_toggle_content_description));
        textInputLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText edit = textInputLayout.getEditText();
                if (edit == null) return;

                // The cursor position is saved because swapping the transformation method can move
                // it, and is restored only when it was valid, not -1.
                int selectionEnd = edit.getSelectionEnd();
                // A masked field gets no transformation so its text shows, and an unmasked one is
                // masked again.
                edit.setTransformationMethod(
                        isPasswordVisible(PasswordEndIconDelegate.this)
                                ? null
                                : PasswordTransformationMethod.getInstance());
                if (selectionEnd >= 0) {
                    edit.setSelection(selectionEnd);
                }
                // Redraws the icon so its drawable state reflects the new mode.
                textInputLayout.refreshEndIconDrawableState();
            }
        });
        textInputLayout.addOnEditTextAttachedListener(editTextAttachedListener);
        textInputLayout.addOnEndIconChangedListener(endIconChangeListener);

        EditText edit = textInputLayout.getEditText();
        // The field starts masked only when its whole input type equals one of these four password
        // variation constants.
        boolean isPassword =
                edit != null
                        && (edit.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || edit.getInputType() == InputType.TYPE_NUMBER_VARIATION_PASSWORD
                        || edit.getInputType() == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
                        || edit.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        if (isPassword) {
            // edit cannot be null here, since isPassword already required it.
            edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
