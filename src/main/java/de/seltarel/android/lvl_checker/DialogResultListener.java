/*
 * Answers licence results by showing DialogFactory's non-cancelable dialog, built from the
 * checker's context and resource ids, when the app is refused or the check fails. Allowing does
 * nothing. The dialog's button finishes the activity.
 */
package de.seltarel.android.lvl_checker;

/**
 * ResultListener that shows a dialog if application is not allowed to run.
 * 
 *
 */
public final class DialogResultListener implements Checker.ResultListener {

    final Checker checker;

    public DialogResultListener(Checker checker) {
        this.checker = checker;
    }

    @Override
    public final void onAllow() {
    }

    @Override
    public final void onDontAllow(Checker.DontAllowReason reason) {
        // Refusals and errors show the same dialog whatever the reason or code.
        DialogFactory.createDialog(checker.context, checker.titleRes, checker.messageRes, checker.buttonRes).show();
    }

    @Override
    public final void onApplicationError(Checker.ApplicationError errorCode) {
        DialogFactory.createDialog(checker.context, checker.titleRes, checker.messageRes, checker.buttonRes).show();
    }
}
