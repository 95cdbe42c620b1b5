/*
 * Exercises the personal-info screen as it is reached from settings. openFromSettings taps the
 * settings row, follows the started activity and waits for the nickname to fill, which shows that
 * the account has loaded. Edits go through typeIn so that the focused view is set, and saves are
 * checked in two ways: the screen finishing, and the account read back from TrtApp.api().
 * Birthdays appear in two forms: y-m-d with no zero padding as the server holds them, and
 * year-month-day words after a date is picked.
 */
package com.ralnetix.mall.activities;

import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.R;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.Account;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ImprovePersonalInfoActivityTest extends MallTestCase {

    /** From settings: a new name and sex are saved with the birthday shown, and shown again next time. */
    @Test
    public void personalInfoIsSavedAndShownAgain() {
        logInSampleCustomer();
        ImprovePersonalInfoActivity info = openFromSettings();
        // The sample customer's stored birthday is shown as it was received, with no zero padding
        // on the month or day.
        assertEquals("1990-5-7", text(info, R.id.edit_text_setting_birthday));

        EditText name = info.findViewById(R.id.edit_text_setting_nick_name);
        typeIn(info, name, "王小明");
        // Tapping the sex field opens the chooser panel. Choosing male hides the panel again and
        // fills the field with the menu_male string, which is also the value the server stores.
        info.findViewById(R.id.edit_text_setting_sex).performClick();
        assertEquals(View.VISIBLE, info.findViewById(R.id.linear_layout_select_sex).getVisibility());
        info.findViewById(R.id.button_male).performClick();
        assertEquals(View.GONE, info.findViewById(R.id.linear_layout_select_sex).getVisibility());
        // Save closes the screen only once it has succeeded, so the account is read back after the
        // screen is finishing.
        info.findViewById(R.id.button_setting_save_personal_info).performClick();
        waitUntil("the save", info::isFinishing);

        Account saved = TrtApp.api().getAccount();
        assertEquals("王小明", saved.getFullname());
        assertEquals(info.getString(R.string.menu_male), saved.getSex());
        assertEquals("1990-5-7", saved.getBirthday());
        // A fresh screen loads the account again, so matching values here show that the save
        // reached the server and did not only stay in the old views.
        ImprovePersonalInfoActivity again = openFromSettings();
        assertEquals("王小明", text(again, R.id.edit_text_setting_nick_name));
        assertEquals(info.getString(R.string.menu_male), text(again, R.id.edit_text_setting_sex));
        assertEquals("1990-5-7", text(again, R.id.edit_text_setting_birthday));
        assertEquals("tester@mall.test", text(again, R.id.edit_text_setting_email));
    }

    /** A wrong email is refused on its field; a picked birthday is shown in words and sent as y-m-d. */
    @Test
    public void wrongEmailIsRefusedAndAPickedBirthdayIsSentInTheServersForm() {
        logInSampleCustomer();
        ImprovePersonalInfoActivity info = openFromSettings();
        EditText email = info.findViewById(R.id.edit_text_setting_email);
        typeIn(info, email, "not-an-email");
        info.findViewById(R.id.button_setting_save_personal_info).performClick();
        // Validation happens on the screen itself: the error is set on the email field, nothing is
        // saved, and the screen stays open.
        assertEquals(info.getString(R.string.error_input_correct_email), email.getError().toString());
        assertFalse(info.isFinishing());

        email.setText("new@mall.test");
        info.findViewById(R.id.edit_text_setting_birthday).performClick();
        ((DatePicker) info.findViewById(R.id.date_picker_choose_birthday)).updateDate(1992, 2, 4);
        // btn_done confirms the picker and writes the chosen date into the birthday field.
        info.findViewById(R.id.btn_done).performClick();
        assertEquals("1992年3月4日", text(info, R.id.edit_text_setting_birthday));
        info.findViewById(R.id.button_setting_save_personal_info).performClick();
        waitUntil("the save", info::isFinishing);
        assertEquals("1992-3-4", TrtApp.api().getAccount().getBirthday());
        assertEquals("new@mall.test", TrtApp.api().getAccount().getEmail());
    }

    /** The account failed to load (no one logged in): save sends nothing and keeps the screen. */
    @Test
    public void saveWithNoAccountLoadedKeepsTheScreen() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.relative_layout_setting_improve_personal_info).performClick();
        ImprovePersonalInfoActivity info = follow(setting, ImprovePersonalInfoActivity.class);
        // With no one logged in, the nickname never fills. Instead of waiting on it, the test runs
        // the pending tasks so the failed load is over before save is tapped.
        waitForTasks();
        info.findViewById(R.id.button_setting_save_personal_info).performClick();
        assertFalse(info.isFinishing());
    }

    private static ImprovePersonalInfoActivity openFromSettings() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.relative_layout_setting_improve_personal_info).performClick();
        ImprovePersonalInfoActivity info = follow(setting, ImprovePersonalInfoActivity.class);
        // An empty nickname means the account has not arrived yet, so this helper needs a
        // logged-in customer who has a nickname.
        waitUntil("the account", () -> !text(info, R.id.edit_text_setting_nick_name).isEmpty());
        return info;
    }

    /**
     * Types into a field, which then has the focus. Robolectric's activity reports the focused view
     * only when told (a device's window reports it), and the sex and birthday pickers read it.
     */
    private static void typeIn(ImprovePersonalInfoActivity activity, EditText field, String text) {
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    private static String text(ImprovePersonalInfoActivity activity, int id) {
        // Only works for ids that belong to EditTexts; the cast fails on any other view.
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}
