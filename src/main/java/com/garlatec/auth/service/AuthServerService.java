package com.garlatec.auth.service;

import com.garlatec.mpf.component.Component;

/**
 * The authentication server component; the authentication server starter starts it.
 */
public interface AuthServerService extends Component {
}
