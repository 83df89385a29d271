/*
 * Runs a licence check through the licensing library's LicenseChecker and reports the outcome to a
 * ResultListener as one of this class's enum values. The caller sets the public publicKey and
 * enabled fields before calling check. When enabled is false, the listener is told to allow
 * straight away and no checker is created. DialogResultListener reads the context and the three
 * dialog resource ids from this object to build its refusal dialog.
 */
package de.seltarel.android.lvl_checker;

import android.content.Context;
import android.provider.Settings.Secure;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import de.seltarel.android.apps.argussearch.production.R;

public final class Checker {

   public LicenseChecker licenseChecker;
   /**
    * Package-visible so DialogResultListener can build its dialog from it; DialogFactory casts it
    * to Activity.
    */
   Context context;
   public String publicKey;
   public boolean enabled;
   public ResultListener listener;

   public interface ResultListener {
      void onAllow();

      void onDontAllow(DontAllowReason reason);

      void onApplicationError(ApplicationError errorCode);
   }

   public enum DontAllowReason {
      LICENSED,
      NOT_LICENSED,
      LICENSED_OLD_KEY,
      ERROR_NOT_MARKET_MANAGED,
      ERROR_SERVER_FAILURE,
      UNKNOWN
   }

   public enum ApplicationError {
      ERROR_CONTACTING_SERVER,
      ERROR_INVALID_PACKAGE_NAME,
      ERROR_NON_MATCHING_UID,
      UNKNOWN
   }

   // dialog data
   int titleRes;
   int messageRes;
   int buttonRes;

   /**
    * Constructor.
    */
   public Checker(Context context) {
      super();
      this.context = context;

      // All three dialog texts start as the app name and are passed unchanged to DialogFactory by
      // DialogResultListener.
      titleRes = R.string.app_name;
      messageRes = R.string.app_name;
      buttonRes = R.string.app_name;
   }

   /**
    * Checks the application for needed LVL license entitlement.
    */
   public final void check(final ResultListener resultListener) {
      if (enabled) {
         // A new LicenseChecker and a freshly built policy are made on every enabled call, and the
         // checker is kept in the field so destroy can drop it.
         licenseChecker = new LicenseChecker(context, policy(context), publicKey);

         // Each answer from the library is turned into exactly one call on the resultListener
         // passed to check, not on the listener field.
         licenseChecker.checkAccess(new LicenseCheckerCallback() {

            @Override
            public final void allow() {
               resultListener.onAllow();
            }

            @Override
            public final void dontAllow(int policyReason) {
               // Policy reason codes 1 to 4 map in order to NOT_LICENSED, LICENSED_OLD_KEY,
               // ERROR_NOT_MARKET_MANAGED and ERROR_SERVER_FAILURE. Any other code reports
               // UNKNOWN.
               switch (policyReason) {
                  case 1:
                     resultListener.onDontAllow(DontAllowReason.NOT_LICENSED);
                     break;
                  case 2:
                     resultListener.onDontAllow(DontAllowReason.LICENSED_OLD_KEY);
                     break;
                  case 3:
                     resultListener
                           .onDontAllow(DontAllowReason.ERROR_NOT_MARKET_MANAGED);
                     break;
                  case 4:
                     resultListener
                           .onDontAllow(DontAllowReason.ERROR_SERVER_FAILURE);
                     break;
                  default:
                     resultListener.onDontAllow(DontAllowReason.UNKNOWN);
               }
            }

            @Override
            public final void applicationError(int errorCode) {
               // Codes 257, 258 and 259 map to the three named errors; every other code reports
               // UNKNOWN.
               switch (errorCode) {
                  case 257:
                     resultListener
                           .onApplicationError(ApplicationError.ERROR_CONTACTING_SERVER);
                     break;
                  case 258:
                     resultListener
                           .onApplicationError(ApplicationError.ERROR_INVALID_PACKAGE_NAME);
                     break;
                  case 259:
                     resultListener
                           .onApplicationError(ApplicationError.ERROR_NON_MATCHING_UID);
                     break;
                  default:
                     resultListener.onApplicationError(ApplicationError.UNKNOWN);
               }
            }
         });
      } else {
         // license check disabled: allow
         resultListener.onAllow();
      }
   }

   /**
    * The licensing policy, which keeps what the licence server last answered; check and
    * AppPrefs.isLicenseVerified both ask it.
    */
   public static ServerManagedPolicy policy(Context context) {
      // Builds a new policy object on each call. Its stored state is tied to the salt and the
      // package name given here.
      return new ServerManagedPolicy(context, new AESObfuscator(DialogFactory.obfuscationSalt,
            context.getPackageName(), Secure.ANDROID_ID));
   }

   /**
    * Releases the licence checker of the last check; called when the checking screen goes away.
    */
   public final void destroy() {
      licenseChecker = null;
   }
}
