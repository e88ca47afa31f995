// Stand-in for the OpenDS 2.x class of this name: the plain-text formatter of installer progress
// messages. The callers only create it and hand it to the installer.
package org.opends.quicksetup.util;

public class PlainTextProgressMessageFormatter {
}
