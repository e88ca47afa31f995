/*
 * Sends each line of the account's SMS notification text to the user as a separate SMS on its own
 * thread, pausing five seconds between lines. A failed send is logged and the next line is still
 * tried; an interrupted pause is ignored.
 */
package com.lanlenix.mid.authentication.mechanism;

import com.lanlenix.core.controller.sms.SmsSender;
import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.authentication.AuthenticationServiceAccountSettings;
import com.lanlenix.core.controller.user.authentication.MessageText;

class SmsNotifier extends Thread
{
	final Worker owner;
	final AuthenticationServiceAccountSettings settings;
	final User user;
	SmsNotifier(Worker owner, AuthenticationServiceAccountSettings settings, User user)
	{
		super();
		this.owner=owner;
		this.settings=settings;
		this.user=user;
	}//end constructor

	@Override
	public void run()
	{
		boolean debug = PasswordMechanism.debug;
		MessageText texts = settings.getSMSNotify();
		int i = 0;
		while(i < texts.size())
		{
			// No wait before the first line, so three lines go out at about 0, 5 and 10 seconds.
			if(i > 0)
				try
					{sleep(5000L);}
				catch(InterruptedException e) { }
			if(!SmsSender.getInstance().send(user, null, texts.getLine(i)))
				Worker.getLog().messageSink.error("Failed to send notification SMS");
			i++;
			if(debug)
				break;
		}
	}
}//end class
