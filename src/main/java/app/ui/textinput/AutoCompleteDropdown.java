/*
 * Dropdown text field meant to sit inside a Material TextInputLayout, with its own modal
 * ListPopupWindow that is used when touch exploration is on. It keeps that popup on the same
 * adapter as the field and takes its hint from the enclosing layout. Under an AT_MOST width
 * constraint, it widens itself to fit up to 15 measured items plus the popup padding and the
 * layout's end icon. The enclosing layout is found again by walking the parent chain on each call,
 * so the hint and the width depend on where the view is attached.
 */
package app.ui.textinput;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Filterable;
import android.widget.ListAdapter;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.ListPopupWindow;

import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;
import com.myfull.appstore.R;

import java.util.Locale;

public class AutoCompleteDropdown extends AppCompatAutoCompleteTextView {
    public final Rect dropdownPadding = new Rect();
    public final AccessibilityManager accessibilityManager;
    public final ListPopupWindow popup;

    public AutoCompleteDropdown(Context context, AttributeSet attrs) {
        // The context is wrapped with the Material theme overlay before it reaches the superclass,
        // so getContext below returns the wrapped context.
        super(MaterialThemeOverlay.wrap(context, attrs, R.attr.autoCompleteTextViewStyle, 0),
              attrs, R.attr.autoCompleteTextViewStyle);

        Context ctx = getContext();
        TypedArray ta = ThemeEnforcement.obtainStyledAttributes(ctx, attrs,
                R.styleable.MaterialAutoCompleteTextView,
                R.attr.autoCompleteTextViewStyle,
                R.style.Widget_AppCompat_AutoCompleteTextView);

        // When the first styleable attribute is present with value 0, the key listener is removed,
        // so the field no longer accepts typed text.
        if (ta.hasValue(0) && ta.getInt(0, 0) == 0) {
            setKeyListener(null);
        }

        accessibilityManager = (AccessibilityManager) ctx.getSystemService(Context.ACCESSIBILITY_SERVICE);

        popup = new ListPopupWindow(ctx, null, R.attr.listPopupWindowStyle, 0);
        popup.setModal(true);
        popup.setAnchorView(this);
        popup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
        // setAdapter below pushes every later adapter change into this popup as well.
        popup.setAdapter(getAdapter());
        popup.setOnItemClickListener(new DropdownItemClickListener(this));

        // The typed array is recycled only after every attribute read above.
        ta.recycle();
    }

    /**
     * Shows the adapter's string for obj; the false flag skips filtering, so the change does not
     * trigger a new filter pass.
     */
    public static void setTextFromSelection(AutoCompleteDropdown view, Object obj) {
        view.setText(view.convertSelectionToString(obj), false);
    }

    @Override
    public CharSequence getHint() {
        TextInputLayout til = findTextInputLayout();
        // Inside a TextInputLayout with hints enabled, the layout's hint is reported instead of
        // the view's own.
        if (til != null && til.isHintEnabled()) {
            return til.getHint();
        }
        return super.getHint();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        TextInputLayout til = findTextInputLayout();
        // Applies only when the layout supplies the hint and the view itself has none.
        if (til != null && til.isHintEnabled() && super.getHint() == null) {
            String mfr = Build.MANUFACTURER;
            // For this one manufacturer, matched case-insensitively, an empty hint is set in place
            // of the missing one.
            if (mfr.toLowerCase(Locale.ENGLISH).equals("meizu")) {
                setHint("");
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is adjusted only when the parent gives an upper bound; EXACTLY and UNSPECIFIED
        // specs keep the superclass result.
        if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.AT_MOST) {
            int measuredWidth = getMeasuredWidth();
            ListAdapter adapter = getAdapter();
            TextInputLayout til = findTextInputLayout();

            int designedWidth = 0;
            if (adapter != null && til != null) {
                int widthSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.UNSPECIFIED);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.UNSPECIFIED);
                // The window starts at the popup's selected item while it is showing, otherwise at
                // 0, and covers at most 15 items; startPos is pulled back so the window still
                // spans 15 near the end. Example: 20 items with item 12 selected gives start 12,
                // end 20 and startPos 5, so items 5 to 19 are measured.
                int start = Math.max(0, popup.isShowing() ? popup.getSelectedItemPosition() : -1);
                int end = Math.min(adapter.getCount(), start + 15);
                int startPos = Math.max(0, end - 15);
                View itemView = null;

                int maxWidth = 0;
                // A view is passed back as convertView only while consecutive items share a view
                // type; a type change drops it so the adapter builds a fresh one.
                for (int viewType = 0; startPos < end; startPos++) {
                    int type = adapter.getItemViewType(startPos);
                    if (type != viewType) {
                        viewType = type;
                        itemView = null;
                    }
                    itemView = adapter.getView(startPos, itemView, til);
                    if (itemView.getLayoutParams() == null) {
                        // Views without layout params get wrap-content ones so they are measured
                        // at the size of their content.
                        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    itemView.measure(widthSpec, heightSpec);
                    maxWidth = Math.max(maxWidth, itemView.getMeasuredWidth());
                }

                Drawable bg = popup.getBackground();
                if (bg != null) {
                    bg.getPadding(dropdownPadding);
                    // The popup background's padding is added so the widest item still fits inside
                    // the popup's frame.
                    maxWidth += dropdownPadding.left + dropdownPadding.right;
                }

                // The end icon's measured width is added because it shares the row with the text.
                designedWidth = maxWidth + til.findViewById(R.id.text_input_end_icon).getMeasuredWidth();
            }

            // The result is at least the superclass width and the designed width but never beyond
            // the spec's limit; measured 200, designed 260 and limit 240 give 240.
            setMeasuredDimension(
                    Math.min(
                            Math.max(measuredWidth, designedWidth),
                            View.MeasureSpec.getSize(widthMeasureSpec)),
                    getMeasuredHeight());
        }
    }

    public final TextInputLayout findTextInputLayout() {
        // Returns the nearest TextInputLayout ancestor, or null when there is none, which turns
        // off both hint delegation and width fitting.
        for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof TextInputLayout) {
                return (TextInputLayout) parent;
            }
        }
        return null;
    }

    @Override
    public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
        super.setAdapter(adapter);
        // Keeps the private popup on the same adapter the superclass now holds.
        popup.setAdapter(getAdapter());
    }

    @Override
    public void showDropDown() {
        AccessibilityManager am = accessibilityManager;
        // With touch exploration on, the modal popup is shown instead of the superclass dropdown.
        if (am != null && am.isTouchExplorationEnabled()) {
            popup.show();
        } else {
            super.showDropDown();
        }
    }
}
