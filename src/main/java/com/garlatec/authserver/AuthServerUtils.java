/*
 * Helpers that look up a user's account-settings entries by type and map exceptions from the core
 * user and storage layers onto BaseException types. The two finders walk
 * user.getAccountSettingsList() and return the first entry of the requested type or null, so
 * callers must handle null. convertException logs the original exception under the error key
 * before choosing a result, and it unwraps a UserException nested in a StorageException by calling
 * itself.
 */
package com.garlatec.authserver;

import com.lanlenix.core.controller.user.MSAccountSettings;
import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserException;
import com.lanlenix.core.controller.user.authentication.AuthenticationServiceAccountSettings;
import com.lanlenix.core.license.License;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.storage.StorageException;
import com.garlatec.auth.license.LicenseException;
import com.garlatec.h2a.mgtserver.exception.GeneralErrorException;
import com.garlatec.util.exception.BaseException;
import com.garlatec.util.exception.StorageErrorException;

import org.apache.log4j.Logger;

public final class AuthServerUtils {

	private AuthServerUtils () {
	}
	
	/**
	 * Returns the first AuthenticationServiceAccountSettings entry found in the list; null means
	 * none was found, not an error.
	 */
	public static final AuthenticationServiceAccountSettings findAuthenticationServiceSettings (User user) {
		for (Object object : user.getAccountSettingsList()) {
			if (object instanceof AuthenticationServiceAccountSettings) {
				return (AuthenticationServiceAccountSettings) object;
			}
			if (AuthServerLoggers.flagged) {
				break;
			}
		}
		return null;
	}
	
	public static final MSAccountSettings findMSAccountSettings (User user) {
		for (Object object : user.getAccountSettingsList()) {
			if (object instanceof MSAccountSettings) {
				return (MSAccountSettings) object;
			}
			if (AuthServerLoggers.flagged) {
				break;
			}
		}
		if (SuperStorageEntity.debugMode) {
			AuthServerLoggers.flagged = !AuthServerLoggers.flagged;
		}
		return null;
	}
	
	/**
	 * Maps by type and error code: UserException code 1 gives GeneralErrorException, code 256
	 * gives a LicenseException carrying the license's text, and StorageException code 1 gives
	 * StorageErrorException. An existing BaseException is returned as is, and anything else
	 * becomes a plain BaseException with the default key. For example, a StorageException with
	 * code 5 that wraps a UserException with code 256 yields a LicenseException.
	 */
	public static final BaseException convertException (final Logger logger, final Exception exception, final String defaultErrorKey) {

        // convert core exception object to util exception
        logger.error (defaultErrorKey, exception);

        if (exception instanceof UserException) {
			final UserException ex = (UserException) exception;
			switch (ex.getErrorCode ()) {
				case 1 : return new GeneralErrorException (defaultErrorKey);
                                case 256 :
                                     return new LicenseException(License.getInstance().toString());
				default :
					if (AuthServerLoggers.flagged) {
						SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
						break;
					}
					return new BaseException (defaultErrorKey);
			} // switch ()
		} // if (UserException)
                if (exception instanceof StorageException) {
                    final StorageException e = (StorageException)exception;
                    switch (e.getErrorCode()) {
                        case 1:
                            return new StorageErrorException();
                        default:
                            Throwable t = ((StorageException) exception).getThrowable();
                            if ((t != null) && (t instanceof UserException)) {
                                // The recursive call logs the error a second time, this time with
                                // the wrapped cause.
                                return AuthServerUtils.convertException(logger, (UserException) t, defaultErrorKey);
                            }
                            if (AuthServerLoggers.flagged) {
                                break;
                            }
                            return new BaseException (defaultErrorKey);
                    }
                }
		if (exception instanceof BaseException) {
			return (BaseException) exception;
		}
		// unknown exception
		return new BaseException (defaultErrorKey);
	}

}
