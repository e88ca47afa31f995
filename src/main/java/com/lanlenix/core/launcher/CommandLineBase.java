package com.lanlenix.core.launcher;

/**
 * Base class for command-line programs.
 */
public abstract class CommandLineBase {

  /**
   * Returns the product name.
   * Subclasses must implement this method to return a product name to
   * be output to the user.
   *
   * @return the product name.
   */
  protected abstract String getProductName();

  /**
   * Returns the product release. Subclasses must implement this method to
   * return a product release to be output to the user.
   *
   * @return the product release.
   */
  protected abstract String getProductRelease();

  /**
   * Returns the product build. Subclasses must implement this method to
   * return a product build to be output to the user.
   *
   * @return the product build.
   */
  protected abstract String getProductBuild();

  /**
   * Prints version information. This method is called upon command line options
   * <code>-version, -v, /version, /v</code> and prints version information
   * to standard output.
   */
  protected void printVersion() {
    System.out.println();
    System.out.println(getProductName() + " release: " + getProductRelease() +
                       " build: " + getProductBuild());
    System.out.println();
  }

  /**
   * Prints help information. This method is called upon command line options
   * <code>-help, -h, /help, /h, /?</code> and prints help information to
   * standard output.
   */
  protected void printHelp() {
    System.out.println();
    System.out.println(getProductName() + " parameters:");
    System.out.println(
        "    -version    Prints the version number of this component.");
    System.out.println("    -help       Prints this help.");
    System.out.println();
  }

  /**
   * Prints an illegal parameter message and then the help.
   *
   * @param argument The argument that is wrong.
   */
  protected void printIllegalParameter(String argument) {
    System.out.println();
    System.out.println("Illegal parameter '" + argument +
                       "' in arguments to " + getProductName());
    printHelp();
  }

  /**
   * Parses the arguments.
   * The method parses the arguments and treats the following:
   * <ul>
   *   <li><code>-version, -v, /version, /v</code> calls the <code>printVersion</code> method</li>
   *   <li><code>-help, -h, /help, /h, /?</code> calls the <code>printHelp</code> method</li>
   *   <li>any other option calls the <code>printIllegalParameter</code> method</li>
   * </ul>
   *
   * @param args The arguments to parse.
   */
  protected void parseArguments(String[] args) {
    // Illegal arguments are always reported here; parseArgumentsChecked with false lets a subclass
    // skip arguments it does not recognize.
    parseArgumentsChecked(args, true);
  }

  /**
   * Parses the parameters and checks for -version and -help options.
   * Stops at the first argument that has been handled.
   * @param args                The arguments to parse.
   * @param treatIllegalAsError <code>true</code>, if illegal arguments result in an
   *                            error call, <code>false</code> otherwise.
   * @return <code>true</code> if an argument was handled or reported as illegal,
   *    <code>false</code> otherwise.
   */
  protected boolean parseArgumentsChecked(String[] args,
                                          boolean treatIllegalAsError) {
    boolean hasError = false;
    // With no arguments, help is printed and the method returns false because the loop never runs.
    if (args.length == 0) {
      printHelp();
    }

    for (int i = 0; i < args.length; i++) {
      if (args[i].equals("-version") || args[i].equals("-v") ||
          args[i].equals("/version") || args[i].equals("/v")) {
        // The return value means "output was printed", not strictly an error, so a valid lone
        // -version also returns true.
        hasError = true; // even if something else goes wrong, we've printed some error
        // -version and -help are only accepted as the sole argument. For ["x","-v"] the report
        // names args[0]; for ["-v","x"] it names args[1].
        if (i > 0) { // only first argument may be "-version"
          printIllegalParameter(args[0]);
        }
        else if (args.length > 1) { // first argument accepted, second one isn't
          printIllegalParameter(args[1]);
        }
        else {
          printVersion();
        }
        return hasError;
      }
      else if (args[i].equals("-help") || args[i].equals("-h") ||
               args[i].equals("/help") || args[i].equals("/h") ||
               args[i].equals("/?")) {
        hasError = true; // even if something else goes wrong, we've printed some error
        if (i > 0) { // only first argument may be "-help"
          printIllegalParameter(args[0]);
        }
        else if (args.length > 1) { // first argument accepted, second one isn't
          printIllegalParameter(args[1]);
        }
        else {
          printHelp();
        }
        return hasError;
      }
      else if (treatIllegalAsError) {
        hasError = true;
        // This reports args[0] even when i > 0; it only differs from args[i] if an earlier
        // argument was skipped, which cannot happen while this flag is true.
        printIllegalParameter(args[0]);
        return hasError;
      }
    }

    return hasError;

  }

  /**
   * Shared flag; when non-zero, the status self-test toggles the debug mode.
   */
  public static int flowFlag = 0;

} // class
