/*
 * Robolectric tests for the text-input classes: PasswordEndIconDelegate showing and hiding a
 * field's text, ClearEndIconDelegate removing the end icon, and AutoCompleteDropdown's hint,
 * read-only mode, popup clicks and measured width. Each test gets a fresh activity that holds an
 * empty TextInputLayout, and helpers add a password field or a dropdown to it.
 */
package app.ui.textinput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.accessibility.AccessibilityManager;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.myfull.appstore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TextInputTest {
    AppCompatActivity activity;
    TextInputLayout layout;

    @Before
    public void setUp() {
        // The Material theme is set before setup() creates the activity, and so before the
        // TextInputLayout is built, because Material components check that their context uses a
        // Material Components theme.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_MaterialComponents_Light);
        activity = controller.setup().get();
        layout = new TextInputLayout(activity);
        activity.setContentView(layout);
    }

    EditText passwordField() {
        EditText field = new EditText(activity);
        field.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The text is six characters long, so the cursor position 3 used below lies inside it.
        field.setText("secret");
        layout.addView(field);
        return field;
    }

    AutoCompleteDropdown dropdown(boolean readOnly, String... items) {
        AttributeSetBuilder attrs = Robolectric.buildAttributeSet();
        if (readOnly) {
            // An inputType of none is the read-only case; without it the dropdown keeps a key
            // listener.
            attrs.addAttribute(android.R.attr.inputType, "none");
        }
        AutoCompleteDropdown field = new AutoCompleteDropdown(activity, attrs.build());
        field.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        layout.addView(field);
        return field;
    }

    static int measure(View view, int atMost) {
        view.measure(MeasureSpec.makeMeasureSpec(atMost, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    @Test
    public void passwordDelegateTogglesHiddenTextKeepingCursor() {
        EditText field = passwordField();
        new PasswordEndIconDelegate(layout).initialize();
        assertNotNull(layout.getEndIconDrawable());
        assertEquals("Show password", layout.getEndIconContentDescription().toString());
        View eye = layout.findViewById(R.id.text_input_end_icon);
        field.setSelection(3);
        // The assertions run before each click. The text is hidden and the icon unchecked at
        // first, shown and checked after one click, and hidden again after two, with the cursor
        // left at 3 each time.
        for (boolean hidden : new boolean[] {true, false, true}) {
            assertEquals(hidden, field.getTransformationMethod() instanceof PasswordTransformationMethod);
            assertEquals(!hidden, ((Checkable) eye).isChecked());
            assertEquals(3, field.getSelectionEnd());
            eye.performClick();
        }
    }

    @Test
    public void passwordDelegateHidesTextWhenEndIconChanges() {
        EditText field = passwordField();
        layout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        layout.clearOnEndIconChangedListeners(); // leaves the delegate's listener alone
        new PasswordEndIconDelegate(layout).initialize();
        // The click shows the text, and switching to the clear-text mode must hide it again.
        layout.findViewById(R.id.text_input_end_icon).performClick();
        layout.setEndIconMode(TextInputLayout.END_ICON_CLEAR_TEXT);
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void clearDelegateTakesEndIconAway() {
        passwordField();
        layout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        // The delegate is initialized after the password toggle mode was set, so the checks below
        // show it removing that icon, its description and its click listener.
        new ClearEndIconDelegate(layout).initialize();
        assertNull(layout.getEndIconDrawable());
        assertNull(layout.getEndIconContentDescription());
        assertFalse(layout.findViewById(R.id.text_input_end_icon).hasOnClickListeners());
    }

    @Test
    public void dropdownAnswersLayoutHintAndIsReadOnlyWithInputTypeNone() {
        layout.setHint("Fruit");
        AutoCompleteDropdown field = dropdown(true);
        assertEquals("Fruit", field.getHint().toString());
        // A null key listener means keys do not edit the field, while a dropdown built with no
        // inputType attribute still has one.
        assertNull(field.getKeyListener());
        assertNotNull(new AutoCompleteDropdown(activity, Robolectric.buildAttributeSet().build()).getKeyListener());
    }

    @Test
    public void popupChoiceFillsFieldCallsListenerAndCloses() {
        AutoCompleteDropdown field = dropdown(true, "Apple", "Banana");
        int[] clicked = {-1};
        field.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);
        // Touch exploration is turned on before showDropDown, which is the state in which the test
        // expects field.popup to open.
        shadowOf((AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE)).setTouchExplorationEnabled(true);
        field.showDropDown();
        assertTrue(field.popup.isShowing());
        // Clicking position 1 must set the text to the second item, pass 1 to the field's listener
        // and close the popup.
        field.popup.performItemClick(1);
        assertEquals("Banana", field.getText().toString());
        assertEquals(1, clicked[0]);
        assertFalse(field.popup.isShowing());
    }

    @Test
    public void measuredAtMostGrowsToWidestItemWithinTheLimit() {
        AutoCompleteDropdown field = dropdown(false);
        // An empty adapter gives the field's natural width. The limit of 10000 is far above any
        // width reached here, so it does not clip.
        int natural = measure(field, 10000);
        field.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[] {"A", "An item that is much wider than the empty field"}));
        int grown = measure(field, 10000);
        assertTrue(grown > natural);
        // With a limit one pixel under the grown width, the result is exactly that limit, which
        // shows the growth is capped by AT_MOST.
        assertEquals(grown - 1, measure(field, grown - 1));
    }
}
