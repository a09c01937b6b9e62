/*
 * Checks the engine's question and alert dialogs. Each test opens a dialog through a static
 * ZallavikRenderer call and answers it through Robolectric's dialog shadows. It then reads the
 * answer back through the tia getters, or from the callback line printed on the next drawn frame.
 * Only the tests that read a frame call showSurface first.
 */
package com.zallavik.adragine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class DialogTest extends AppHost {
    
    /**
     * Presses a button of the newest dialog, then idles the main looper so the click's posted work
     * runs before the test reads the answer.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
    
    private static void back() {
        // The back key on the shown dialog cancels it; the looper is idled for the same reason as
        // in click.
        ShadowAlertDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }
    
    @Test
    public void aTypedAnswerReachesTheEngineWithItsIdentifierOnTheNextFrame() throws Exception {
        showSurface(480, 800);
        // A return of 1 means the question was put up; a question asked while another is pending
        // returns 0.
        assertEquals(1, ZallavikRenderer.tiaAsk("name", "Name", "Your name?", "Cancel", "OK", 0, 0));
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Ann");
        click(AlertDialog.BUTTON_POSITIVE);
        
        assertEquals(1, ZallavikRenderer.tiaWasAnswered());
        assertEquals("Ann", ZallavikRenderer.tiaGetAnswer());
        assertTrue(frame().contains("nativeTextInputAlertCallback name 1 Ann 0"));
    }
    
    @Test
    public void aNoToAYesNoQuestionArrivesWithItsIdentifier() throws Exception {
        showSurface(480, 800);
        assertEquals(1, ZallavikRenderer.tiaAskWithoutTextInput("quit", "Quit", "Leave the game?", "No", "Yes"));
        click(AlertDialog.BUTTON_NEGATIVE);
        
        assertEquals("quit", ZallavikRenderer.tiaGetIdentifier());
        assertTrue(frame().contains("nativeTextInputAlertCallback quit 1 0 0"));
    }
    
    @Test
    public void aQuestionLeftWithTheBackKeyIsCancelledAndTheNextOneShows() throws Exception {
        showSurface(480, 800);
        ZallavikRenderer.tiaAsk("name", "Name", "Your name?", "Cancel", "OK", 0, 0);
        back();
        // The doubled space is the empty answer: nothing was typed, so the field between the two
        // numbers is empty.
        assertTrue(frame().contains("nativeTextInputAlertCallback name 0  0"));
        
        assertEquals(1, ZallavikRenderer.tiaAskWithoutTextInput("quit", "Quit", "Leave the game?", "No", "Yes"));
        back();
        // Back on a yes/no question prints the same line as pressing No.
        assertTrue(frame().contains("nativeTextInputAlertCallback quit 1 0 0"));
        assertEquals(1, ZallavikRenderer.tiaAsk("name", "Name", "Your name?", "Cancel", "OK", 0, 0));
    }
    
    @Test
    public void aSecondQuestionWaitsUntilTheFirstIsAnsweredOrReset() {
        ZallavikRenderer.tiaAsk("name", "Name", "Your name?", "Cancel", "OK", 0, 0);
        assertEquals(0, ZallavikRenderer.tiaAskWithoutTextInput("quit", "Quit", "Leave the game?", "No", "Yes"));
        // Only the first dialog reached the screen; the refused one was never shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        
        // tiaReset frees the pending slot without an answer, so the next question is accepted.
        ZallavikRenderer.tiaReset();
        assertEquals(1, ZallavikRenderer.tiaAskWithoutTextInput("quit", "Quit", "Leave the game?", "No", "Yes"));
    }
    
    @Test
    public void aPasswordFieldIsMaskedAndTheEmailStyleSetsItsKeyboard() {
        ZallavikRenderer.tiaAsk("mail", "Mail", "Your e-mail?", "Cancel", "OK", 1, 7);
        EditText input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertTrue(input.getTransformationMethod() instanceof PasswordTransformationMethod);
        // 0x21 is InputType's text class combined with its e-mail address variation, which the
        // test expects from the trailing argument 7.
        assertEquals(0x21, input.getInputType());
    }
    
    @Test
    public void anAlertShowsItsMessage() {
        ZallavikRenderer.tiaAlert("Note", "Saved.", "OK");
        assertEquals("Saved.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
