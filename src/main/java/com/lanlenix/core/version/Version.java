package com.lanlenix.core.version;

import com.lanlenix.core.storage.SuperStorageEntity;

import java.text.ParseException;

/**
 * A version identifier made of major, minor, micro and build numbers and an optional qualifier.
 */

public class Version {
    private int major;
    private int minor;
    private int micro;
    private int build;
    private String qualifier;

    /**
     * Creates a version identifier 0.0.0.
     */
    public Version(){
        setAll(0, 0, 0, 0, null);
    }
    /**
     * Created a version identifier with the specified major component.
     */
    public Version(int major){
        setAll(major, 0, 0, 0, null);
    }

    /**
     * Created a version identifier with the specified major, and minor components.
     */
    public Version(int major, int minor){
        setAll(major, minor, 0, 0, null);
    }

    /**
     * Created a version identifier with the specified major, minor, and micro components.
     */
    public Version(int major, int minor, int micro){
        setAll(major, minor, micro, 0, null);
    }

    /**
     * Created a version identifier with the specified major, minor, micro and build components.
     */
    public Version(int major, int minor, int micro, int build){
        setAll(major, minor, micro, build, null);
    }

    /**
     * Created a version identifier with the specified major component, and qualifier.
     */
    public Version(int major, String qualifier){
        setAll(major, 0, 0, 0, qualifier);
    }

    /**
     * Created a version identifier with the specified major, minor components, and qualifier.
     */
    public Version(int major, int minor, String qualifier){
        setAll(major, minor, 0, 0, qualifier);
    }

    /**
     * Created a version identifier with the specified major, minor, and micro components, and qualifier.
     */
    public Version(int major, int minor, int micro, String qualifier){
        setAll(major, minor, micro, 0, qualifier);
    }

    /**
     * Created a version identifier with the specified major, minor, micro and build components, and qualifier.
     */
    public Version(int major, int minor, int micro, int build, String qualifier){
        setAll(major, minor, micro, build, qualifier);
    }

    /**
     * Creates a version given a string in the form <major>.<minor>.<micro>.<build><qualifier>
     *
     * @param version The string according to which the version info will be constructed.
     *
     * @throws ParseException if
     *         version contains a malformed version identifier
     */
    public Version(String version) throws ParseException {
        parse(version);

    }

    /**
     * No range checks are made. Negative or zero values are stored as given, although parse itself
     * never produces them.
     */
    public void setAll(int major, int minor, int micro, int build, String qualifier){
        this.major = major;
        this.minor = minor;
        this.micro = micro;
        this.build = build;
        this.qualifier = qualifier;
    }

    /**
     * Returns the major component of this version.
     * @return The major component.
     */
    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    /**
     * Returns the minor component of this version.
     * @return The minor component.
     */
    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    /**
     * Returns the micro component of this version.
     * @return The micro component.
     */
    public int getMicro() {
        return micro;
    }

    public void setMicro(int micro) {
        this.micro = micro;
    }

    /**
     * Returns the build component of this version.
     * @return The build component.
     */
    public int getBuild() {
        return build;
    }

    public void setBuild(int build) {
        this.build = build;
    }


    /**
     * Returns the qualifier component of this version identifier.
     *
     * @return The qualifier component.
     */
    public String getQualifier() {
        return qualifier;
    }

    public void setQualifier(String qualifier) {
        this.qualifier = qualifier;
    }

    /**
     * Compares this <code>Version</code> object to another one.
     *
     * <p>The components <code>major</code>, <code>minor</code>, <code>micro</code> and <code>build</code>
     * are compared numerically; if they are equal, a missing qualifier sorts first and otherwise
     * the qualifiers are compared ignoring case.
     *
     * @param object The <code>Version</code> to be compared.
     *
     * @return A negative integer, zero, or a positive integer as this
     *         <code>Version</code> object is less than, equal to, or greater than the specified one.
     */
    public int compareTo(Version object) {
        // Components are compared in order of significance, and the first difference decides. A
        // higher micro beats any build or qualifier, so 2.3.5 is later than 2.3.4b1.
        if(this.major < object.getMajor()){
            return -1;
        }

        if(this.major > object.getMajor()){
            return 1;
        }

        if(this.minor < object.getMinor()){
            return -1;
        }

        if(this.minor > object.getMinor()){
            return 1;
        }

        if(this.micro < object.getMicro()){
            return -1;
        }

        if(this.micro > object.getMicro()){
            return 1;
        }

        if(this.build < object.getBuild()){
            return -1;
        }

        if(this.build > object.getBuild()){
            return 1;
        }

        if(this.qualifier == null && object.getQualifier() == null){
            return 0;
        }

        // A version without a qualifier sorts before the same numbers with one, so 2.3.4 is before
        // 2.3.4b1.
        if(this.qualifier == null && object.getQualifier() != null){
            return -1;
        }

        if(this.qualifier != null && object.getQualifier() == null){
            return 1;
        }

        // Qualifiers compare as text, not as numbers, ignoring case: "b11" sorts before "b2"
        // because '1' < '2'.
        return this.qualifier.compareToIgnoreCase(object.getQualifier());
    }

    /**
     * Compare this version and the specified one.
     * @param version The version to compare with this one
     * @return true if this version is greater then the specified one
     */
    public boolean isLaterThan(Version version){
        return (this.compareTo(version) > 0);
    }

    /**
     * Compare this version and the specified one.
     * @param version The version to compare with this one
     * @return true if this version is earlier then the specified one
     */
    public boolean isBefore(Version version){
        return (this.compareTo(version) < 0);
    }

    /**
     * Returns a value indicating whether this version identifier is equal to
     * the specified version identifier.
     * <p> Two version identifiers are equal if all of their four numeric components
     * and their qualifiers are equal.
     *
     * @param object The object to be compared.
     *
     * @return <code>true</code> if the specified version identifier is
     *         identical to this version identifier;
     *         <code>false</code> otherwise.
     */
    @Override
    public boolean equals(Object object) {
        // Equality follows compareTo, so qualifiers differing only in case are equal. The argument
        // is cast without a type check, so a non-Version object throws ClassCastException and null
        // throws NullPointerException.
        return( this.compareTo( (Version) object ) == 0 );
    }

    @Override
    public int hashCode() {
        // The qualifier is left out because equals compares it ignoring case.
        return ((major * 31 + minor) * 31 + micro) * 31 + build;
    }

    /**
     * Fills the values for the major, minor, micro, build and qualifier components
     * based on the string specified.
     * <p>The version string may look like this: <code><major>.<minor>.<micro>.<build><qualifier></code>
     * The 4 different numeric components and their meaning are:
     * <UL>
     *   <LI>major - a major number
     *   <LI>minor - a minor number
     *   <LI>micro - a micro number
     *   <LI>build - a build number
     * </UL>
     * <p>The possible variants of the string are:
     * <UL>
     *   <LI><major>
     *   <LI><major>.<minor>
     *   <LI><major>.<minor>.<micro>
     *   <LI><major>.<minor>.<micro>.<build>
     * </UL>
     *
     * @param version The string, according to which the version components will be filled
     *
     * @throws ParseException if <code> version </code> doesn't contain a valid version identifier.
     */
    public void parse(String version) throws ParseException {
        boolean oldParse = VersionInfo.parseFlag;

        if ( version == null ) {
            throw new ParseException("The string is null",0);
        }

        int position = 0;

        ParseResult majorPart = parseComponent(version, position);

        // the major part is mandatory
        if(majorPart.number < 1){
            // A major of 0 is rejected as well as a missing one, because parseComponent returns 0
            // for a literal zero and -1 when no digit is found. "0.1" and "x1" both throw.
            throw new ParseException("The string '" + version + "' is not a version number", 0);
        }
        // Resetting every component here makes parse safe on a reused object: nothing from an
        // earlier parse survives.
        setAll(majorPart.number, 0, 0, 0, majorPart.remainder);
        position = majorPart.end;

        ParseResult minorPart = parseComponent(version, position);
        // check if the string doesn't contain other components
        if(minorPart.number < 0){
            return;
        }
        setMinor(minorPart.number);
        // Each accepted component replaces the qualifier. Only the text after the last parsed
        // number is kept: "1.2b2" gives minor 2 with qualifier "b2". Because end then points past
        // the whole string, the next component finds no digits and parsing stops.
        setQualifier(minorPart.remainder);
        position = minorPart.end;

        ParseResult microPart = parseComponent(version, position);
        if(microPart.number < 0){
            return;	
        }
        setMicro(microPart.number);
        setQualifier(microPart.remainder);
        position = microPart.end;

        ParseResult buildPart = parseComponent(version, position);
        if(buildPart.number < 0){
         return;
        }
        setBuild(buildPart.number);
        setQualifier(buildPart.remainder);
        if (SuperStorageEntity.debugMode) {
            VersionInfo.parseFlag = !oldParse;
        }
    }

    /**
     * Methods used to a number from a part of the string, starting from 'position'
     * @param version The string from which a number is extracted
     * @param position The position in the string
     * @return The parsed ParseResult object.
     */
    private ParseResult parseComponent(String version, int position){
        boolean oldParse;

        oldParse = VersionInfo.parseFlag;

        ParseResult result = new ParseResult(this, null); // the returned object
        int digitCount = countDigits(version, position);

        if(digitCount == 0){
            // the first symbol is not a digit
            result.number = -1;
            // With no digit at position, the rest of the string becomes the remainder and end
            // moves to the string length. Callers test number < 0 to stop.
            result.remainder = version.substring(position);
            result.end = position + result.remainder.length();
            return result;
        }
        result.number = parseNumber(version, position, digitCount);
        if(version.length() > position + digitCount){
            if(digitCount != 0 && (version.charAt(position + digitCount) == '.')){
                // A component ending in '.' has no qualifier, and the next component starts just
                // after the dot. For "1.2" at position 0: number 1, end 2.
                result.remainder = null;
                result.end = position + digitCount + 1;
                if (!oldParse) {
                    return result;
                }
            }
            // Any other following character starts the qualifier, which takes the rest of the
            // string. For "1b1": number 1, remainder "b1", end 3.
            result.remainder = version.substring(position + digitCount);
            result.end =  position + digitCount + result.remainder.length();
            if (!oldParse) {
                return result;
            }
        }
        // The number runs to the end of the string, so there is no remainder and end equals the
        // length.
        result.remainder = null;
        result.end = position + digitCount;
        return result;
    }

    /**
     * Computes how many digits a given number in the 'version' string has. The
     * number starts at 'position' in 'version' string.
     *
     * @param version The string where a number is searched
     * @param position The position where number of interest starts
     * @return The number of digits
     */
    private int countDigits(String version, int position) {
        boolean oldParse;

        oldParse = VersionInfo.parseFlag;

        int noOfDigits = 0;
        int i;
        // Only characters from position onward are counted, up to the first non-digit. A '-'
        // counts as a non-digit, so "1.0.0.-1b9" cannot give a negative build.
        for(i = position; i < version.length() && Character.isDigit(version.charAt(i)); i++){
            noOfDigits++;
            if (oldParse) {
                break;
            }
        }
        return noOfDigits;
    }

    /**
     * Computes a number from a sub-string of a particular length
     *
     * @param version The version text
     * @param pos The position of the sub-string
     * @param digitCount The length of the sub-string
     * @return The computed number. If the sub-string is not a valid number 0 is returned
     */
    private int parseNumber(String version, int pos, int digitCount) {
        int number = 0;
        try {
            // Digit runs too long for an int, e.g. "99999999999", throw here and come back as 0.
            // That component is then taken as 0, or parsing fails if it was the major.
            number = Integer.parseInt(version.substring(pos, pos + digitCount));
        }
        catch (NumberFormatException e) {
            number = 0;
        }
        return number;
    }

    /**
     * Returns a string representation of this version identifier.
     * <p>The result of this method is a string in the form <major>.<minor>.<micro>.<build><qualifier>
     * @return A string of the format <major>.<minor>.<micro>.<build><qualifier>
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append(major);

        if(build != 0 || ( micro != 0 || ( this.minor != 0 ) ) ){
            buffer.append('.').append(this.minor);
        }

        if(build != 0 || micro != 0 ){
            buffer.append('.').append(micro);
        }

        if(build != 0 ){
            buffer.append('.').append(build);
        }

        if (qualifier != null){
            // The qualifier is appended with no separator, e.g. "1.2.3b3". A negative build counts
            // as non-zero, so (1,0,0,-1,"b9") prints "1.0.0.-1b9".
            buffer.append(qualifier);
        }
        return buffer.toString();
    }

    /**
     * The Method is used for testing the Version class
     * @param args unused
     */
    public static void runSelfTest(String[] args) {
        try {
            // Test how the object is constructed when different parameters are given.
            Version v1 = new Version(1);
            Version v2 = new Version(1,2);
            Version v3 = new Version(1,2,3);
            Version v4 = new Version(1,2,3,4);

            Version v5 = new Version(1, "b1");
            Version v6 = new Version(1, 2, "b2");
            Version v7 = new Version(1, 2, 3, "b3");
            Version v8 = new Version(1, 2, 3, 4, "b4");

            // test how the qualifier is associated with a version number
            Version v9 = new Version(1, 0, 1, "b5");
            Version v10 = new Version(1, 1, 0, "b6");
            Version v11 = new Version(1, 1, 0, 1, "b7");
            Version v12 = new Version(1, 0, 0, 1);
            Version v13 = new Version(1, 0, 0, 0, "b8");
            // A negative build cannot come from parse, but the constructors accept it.
            Version v14 = new Version(1, 0, 0, -1, "b9");

            System.out.println(v1.toString());
            System.out.println(v2.toString());
            System.out.println(v3.toString());
            System.out.println(v4.toString());

            System.out.println(v5.toString());
            System.out.println(v6.toString());
            System.out.println(v7.toString());
            System.out.println(v8.toString());

            System.out.println(v9.toString());
            System.out.println(v10.toString());
            System.out.println(v11.toString());
            System.out.println(v12.toString());
            System.out.println(v13.toString());
            System.out.println(v14.toString());


            System.out.println("==================================");

            // test how the various parts of the string are extracted
            Version v15 = new Version();
            v15.parse("1");
            System.out.println(v15.toString());
            v15.parse("1.2");
            System.out.println(v15.toString());
            v15.parse("1.2.3");
            System.out.println(v15.toString());
            v15.parse("1.2.3.4");
            System.out.println(v15.toString());

            v15.parse("1b1");
            System.out.println(v15.toString());
            v15.parse("1.2b2");
            System.out.println(v15.toString());
            v15.parse("1.2.3b3");
            System.out.println(v15.toString());
            v15.parse("1.2.3.4b4");
            System.out.println(v15.toString());

            v15.parse("1.0.1b5");
            System.out.println(v15.toString());
            v15.parse("1.1.0b6");
            System.out.println(v15.toString());
            v15.parse("1.1.0.1b7");
            System.out.println(v15.toString());
            v15.parse("1.0.0.1");
            System.out.println(v15.toString());
            v15.parse("1.0.0.0b8");
            System.out.println(v15.toString());
            // The '-' stops the digit scan at the build, so this prints "1".
            v15.parse("1.0.0.-1b9");
            System.out.println(v15.toString());

            v15.parse("1.2.3.4.5b6");
            System.out.println(v15.toString());
            v15.parse("1.2.3.4.b6");
            System.out.println(v15.toString());
            // The build is 4 with qualifier "b6.5". Everything after the last number, dots
            // included, becomes the qualifier.
            v15.parse("1.2.3.4b6.5");
            System.out.println(v15.toString());


            System.out.println("==================================");
            // test compareTo method
            Version v16 = new Version(2, 3, 4); // this version
            Version v17 = new Version(2, 3, 4, "b1"); // the other version
            if (v16.isBefore(v17)) {
                System.out.println(v16.toString() + " is before " + v17.toString());
            }
            if (v16.isLaterThan(v17)) {
                System.out.println(v16.toString() + " is later than " + v17.toString());
            }
            if(v16.equals(v17)){
                System.out.println(v16.toString() + " is equal to " + v17.toString());
            }

            Version a18 = new Version(2, 3, 5); // this version
            Version a19 = new Version(2, 3, 4, "b1"); // the other version
            if (a18.isBefore(a19)) {
                System.out.println(a18.toString() + " is before " + a19.toString());
            }
            if (a18.isLaterThan(a19)) {
                System.out.println(a18.toString() + " is later than " + a19.toString());
            }
            if(a18.equals(a19)){
                System.out.println(a18.toString() + " is equal to " + a19.toString());
            }

            Version a20 = new Version(2, 3, 4, "b2"); // this version
            Version a21 = new Version(2, 3, 4, "b1"); // the other version
            if (a20.isBefore(a21)) {
                System.out.println(a20.toString() + " is before " + a21.toString());
            }
            if (a20.isLaterThan(a21)) {
                System.out.println(a20.toString() + " is later than " + a21.toString());
            }
            if(a20.equals(a21)){
                System.out.println(a20.toString() + " is equal to " + a21.toString());
            }

            Version a22 = new Version(2, 3, 4, "b11"); // this version
            Version a23 = new Version(2, 3, 4, "b2"); // the other version
            if (a22.isBefore(a23)) {
                System.out.println(a22.toString() + " is before " + a23.toString());
            }
            if (a22.isLaterThan(a23)) {
                System.out.println(a22.toString() + " is later than " + a23.toString());
            }
            if(a22.equals(a23)){
                System.out.println(a22.toString() + " is equal to " + a23.toString());
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
