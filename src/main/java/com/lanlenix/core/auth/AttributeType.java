/*
 * Defines int constants for attribute type numbers from 1 to 255, which the handlers pass to
 * Packet.getAttribute to find attributes by type. ChapHandler reads CHAP_PASSWORD and
 * CHAP_CHALLENGE and adds REPLY_MESSAGE to its replies. EapHandler requires both EAP_MESSAGE and
 * MESSAGE_AUTHENTICATOR. A few values have names tied to their use, and the rest are named only by
 * their number. The interface has no methods or state. Its fields are compile-time constants, so
 * their values are copied into the code that uses them, and that code must be recompiled if a
 * value changes.
 */
package com.lanlenix.core.auth;

/**
 * Attribute constants.
 *
 */
public interface AttributeType {
	/**
	 * Each numbered constant's value equals the number in its name, and any new one should keep
	 * that pattern. All values in this interface are distinct and lie between 1 and 255, and no
	 * constant is defined for 0.
	 */
	static final int ATTRIBUTE_1 = 1;
	static final int USER_PASSWORD = 2;
    /** CHAP-Password attribute. */
	static final int CHAP_PASSWORD = 3;
	/**
	 * A request that has a CHAP_PASSWORD attribute is claimed by ChapHandler.isApplicable on its
	 * presence alone, whatever its length or value count.
	 */
	static final int ATTRIBUTE_4 = 4;
	static final int ATTRIBUTE_5 = 5;
	static final int ATTRIBUTE_6 = 6;
	static final int ATTRIBUTE_7 = 7;
	static final int ATTRIBUTE_8 = 8;
	static final int ATTRIBUTE_9 = 9;
	static final int ATTRIBUTE_10 = 10;
	static final int ATTRIBUTE_11 = 11;
	static final int ATTRIBUTE_12 = 12;
	static final int ATTRIBUTE_13 = 13;
	static final int ATTRIBUTE_14 = 14;
	static final int ATTRIBUTE_15 = 15;
	static final int ATTRIBUTE_16 = 16;
	static final int ATTRIBUTE_17 = 17;
	
    /** Reply-Message attribute. */
	static final int REPLY_MESSAGE = 18;
	/**
	 * ChapHandler adds REPLY_MESSAGE, carrying the AuthResponse message, to every Accept,
	 * Challenge or Reject packet it builds.
	 */
	static final int ATTRIBUTE_19 = 19;
	static final int ATTRIBUTE_20 = 20;
	static final int ATTRIBUTE_21 = 21;
	static final int ATTRIBUTE_22 = 22;
	static final int ATTRIBUTE_23 = 23;
	static final int ATTRIBUTE_24 = 24;
	static final int ATTRIBUTE_25 = 25;
	static final int VENDOR_SPECIFIC = 26;
	static final int ATTRIBUTE_27 = 27;
	static final int ATTRIBUTE_28 = 28;
	static final int ATTRIBUTE_29 = 29;
	static final int ATTRIBUTE_30 = 30;
	static final int ATTRIBUTE_31 = 31;
	static final int ATTRIBUTE_32 = 32;
	static final int ATTRIBUTE_33 = 33;
	static final int ATTRIBUTE_34 = 34;
	static final int ATTRIBUTE_35 = 35;
	static final int ATTRIBUTE_36 = 36;
	static final int ATTRIBUTE_37 = 37;
	static final int ATTRIBUTE_38 = 38;
	static final int ATTRIBUTE_39 = 39;
	static final int ATTRIBUTE_40 = 40;
	static final int ATTRIBUTE_41 = 41;
	static final int ATTRIBUTE_42 = 42;
	static final int ATTRIBUTE_43 = 43;
	static final int ATTRIBUTE_44 = 44;
	static final int ATTRIBUTE_45 = 45;
	static final int ATTRIBUTE_46 = 46;
	static final int ATTRIBUTE_47 = 47;
	static final int ATTRIBUTE_48 = 48;
	static final int ATTRIBUTE_49 = 49;
	static final int ATTRIBUTE_50 = 50;
	static final int ATTRIBUTE_51 = 51;
	static final int ATTRIBUTE_52 = 52;
	static final int ATTRIBUTE_53 = 53;
	
	/**
	 * Between 53 and 60 only 55 has a constant, so a value-to-name lookup built from these fields
	 * finds nothing for 54 or for 56 to 59.
	 */
	static final int ATTRIBUTE_55 = 55;
	
	/** CHAP-Challenge attribute. */
	static final int CHAP_CHALLENGE = 60;
	/**
	 * ChapHandler treats CHAP_CHALLENGE as optional, and when it is present it must hold exactly
	 * one value.
	 */
	static final int ATTRIBUTE_61 = 61;
	static final int ATTRIBUTE_62 = 62;
	static final int ATTRIBUTE_63 = 63;
	static final int ATTRIBUTE_64 = 64;
	static final int ATTRIBUTE_65 = 65;
	static final int ATTRIBUTE_66 = 66;
	static final int ATTRIBUTE_67 = 67;
	static final int ATTRIBUTE_68 = 68;
	static final int ATTRIBUTE_69 = 69;
	static final int ATTRIBUTE_70 = 70;
	static final int ATTRIBUTE_71 = 71;
	static final int ATTRIBUTE_72 = 72;
	static final int ATTRIBUTE_73 = 73;
	static final int ATTRIBUTE_74 = 74;
	static final int ATTRIBUTE_75 = 75;
	static final int ATTRIBUTE_76 = 76;
	static final int ATTRIBUTE_77 = 77;
	static final int ATTRIBUTE_78 = 78;
	/** EAP-Message. */
	static final int EAP_MESSAGE = 79;
	/** Message-Authenticator. */
	static final int MESSAGE_AUTHENTICATOR = 80;
	/**
	 * EapHandler.isApplicable tests EAP_MESSAGE and MESSAGE_AUTHENTICATOR together, so a packet
	 * that carries only one of them is not handled as EAP.
	 */
	static final int ATTRIBUTE_81 = 81;
	static final int ATTRIBUTE_82 = 82;
	static final int ATTRIBUTE_83 = 83;
	static final int ATTRIBUTE_84 = 84;
	static final int ATTRIBUTE_85 = 85;
	static final int ATTRIBUTE_86 = 86;
	static final int ATTRIBUTE_87 = 87;
	static final int ATTRIBUTE_88 = 88;

	/**
	 * 89 has no constant, and after 91 the numbering jumps to LDAP_ROLE at 112.
	 */
	static final int ATTRIBUTE_90 = 90;
	static final int ATTRIBUTE_91 = 91;
	
	/**
	 * LDAP_ROLE and SHARED_ROLE are the only named values above 91. They are ordinary ints in the
	 * same 1 to 255 range as the numbered constants.
	 */
	static final int LDAP_ROLE = 112;
	static final int SHARED_ROLE = 113;

	static final int ATTRIBUTE_114 = 114;
	static final int ATTRIBUTE_115 = 115;
	/**
	 * 116 to 118 have no constant. From here the run continues without gaps up to 255.
	 */
	static final int ATTRIBUTE_119 = 119;
	static final int ATTRIBUTE_120 = 120;
	static final int ATTRIBUTE_121 = 121;
	static final int ATTRIBUTE_122 = 122;
	static final int ATTRIBUTE_123 = 123;
	static final int ATTRIBUTE_124 = 124;
	static final int ATTRIBUTE_125 = 125;
	static final int ATTRIBUTE_126 = 126;
	static final int ATTRIBUTE_127 = 127;
	/**
	 * From 128 up, a value no longer fits in a signed Java byte: (byte) 200 is -56. A type held in
	 * a byte must therefore be widened with & 0xFF before it is compared with these ints.
	 */
	static final int ATTRIBUTE_128 = 128;
	static final int ATTRIBUTE_129 = 129;
	static final int ATTRIBUTE_130 = 130;
	static final int ATTRIBUTE_131 = 131;
	static final int ATTRIBUTE_132 = 132;
	static final int ATTRIBUTE_133 = 133;
	static final int ATTRIBUTE_134 = 134;
	static final int ATTRIBUTE_135 = 135;
	static final int ATTRIBUTE_136 = 136;
	static final int ATTRIBUTE_137 = 137;
	static final int ATTRIBUTE_138 = 138;
	static final int ATTRIBUTE_139 = 139;
	static final int ATTRIBUTE_140 = 140;
	static final int ATTRIBUTE_141 = 141;
	static final int ATTRIBUTE_142 = 142;
	static final int ATTRIBUTE_143 = 143;
	static final int ATTRIBUTE_144 = 144;
	static final int ATTRIBUTE_145 = 145;
	static final int ATTRIBUTE_146 = 146;
	static final int ATTRIBUTE_147 = 147;
	static final int ATTRIBUTE_148 = 148;
	static final int ATTRIBUTE_149 = 149;
	static final int ATTRIBUTE_150 = 150;
	static final int ATTRIBUTE_151 = 151;
	static final int ATTRIBUTE_152 = 152;
	static final int ATTRIBUTE_153 = 153;
	static final int ATTRIBUTE_154 = 154;
	static final int ATTRIBUTE_155 = 155;
	static final int ATTRIBUTE_156 = 156;
	static final int ATTRIBUTE_157 = 157;
	static final int ATTRIBUTE_158 = 158;
	static final int ATTRIBUTE_159 = 159;
	static final int ATTRIBUTE_160 = 160;
	static final int ATTRIBUTE_161 = 161;
	static final int ATTRIBUTE_162 = 162;
	static final int ATTRIBUTE_163 = 163;
	static final int ATTRIBUTE_164 = 164;
	static final int ATTRIBUTE_165 = 165;
	static final int ATTRIBUTE_166 = 166;
	static final int ATTRIBUTE_167 = 167;
	static final int ATTRIBUTE_168 = 168;
	static final int ATTRIBUTE_169 = 169;
	static final int ATTRIBUTE_170 = 170;
	static final int ATTRIBUTE_171 = 171;
	static final int ATTRIBUTE_172 = 172;
	static final int ATTRIBUTE_173 = 173;
	static final int ATTRIBUTE_174 = 174;
	static final int ATTRIBUTE_175 = 175;
	static final int ATTRIBUTE_176 = 176;
	static final int ATTRIBUTE_177 = 177;
	static final int ATTRIBUTE_178 = 178;
	static final int ATTRIBUTE_179 = 179;
	static final int ATTRIBUTE_180 = 180;
	static final int ATTRIBUTE_181 = 181;
	static final int ATTRIBUTE_182 = 182;
	static final int ATTRIBUTE_183 = 183;
	static final int ATTRIBUTE_184 = 184;
	static final int ATTRIBUTE_185 = 185;
	static final int ATTRIBUTE_186 = 186;
	static final int ATTRIBUTE_187 = 187;
	static final int ATTRIBUTE_188 = 188;
	static final int ATTRIBUTE_189 = 189;
	static final int ATTRIBUTE_190 = 190;
	static final int ATTRIBUTE_191 = 191;
	static final int ATTRIBUTE_192 = 192;
	static final int ATTRIBUTE_193 = 193;
	static final int ATTRIBUTE_194 = 194;
	static final int ATTRIBUTE_195 = 195;
	static final int ATTRIBUTE_196 = 196;
	static final int ATTRIBUTE_197 = 197;
	static final int ATTRIBUTE_198 = 198;
	static final int ATTRIBUTE_199 = 199;
	static final int ATTRIBUTE_200 = 200;
	static final int ATTRIBUTE_201 = 201;
	static final int ATTRIBUTE_202 = 202;
	static final int ATTRIBUTE_203 = 203;
	static final int ATTRIBUTE_204 = 204;
	static final int ATTRIBUTE_205 = 205;
	static final int ATTRIBUTE_206 = 206;
	static final int ATTRIBUTE_207 = 207;
	static final int ATTRIBUTE_208 = 208;
	static final int ATTRIBUTE_209 = 209;
	static final int ATTRIBUTE_210 = 210;
	static final int ATTRIBUTE_211 = 211;
	static final int ATTRIBUTE_212 = 212;
	static final int ATTRIBUTE_213 = 213;
	static final int ATTRIBUTE_214 = 214;
	static final int ATTRIBUTE_215 = 215;
	static final int ATTRIBUTE_216 = 216;
	static final int ATTRIBUTE_217 = 217;
	static final int ATTRIBUTE_218 = 218;
	static final int ATTRIBUTE_219 = 219;
	static final int ATTRIBUTE_220 = 220;
	static final int ATTRIBUTE_221 = 221;
	static final int ATTRIBUTE_222 = 222;
	static final int ATTRIBUTE_223 = 223;
	static final int ATTRIBUTE_224 = 224;
	static final int ATTRIBUTE_225 = 225;
	static final int ATTRIBUTE_226 = 226;
	static final int ATTRIBUTE_227 = 227;
	static final int ATTRIBUTE_228 = 228;
	static final int ATTRIBUTE_229 = 229;
	static final int ATTRIBUTE_230 = 230;
	static final int ATTRIBUTE_231 = 231;
	static final int ATTRIBUTE_232 = 232;
	static final int ATTRIBUTE_233 = 233;
	static final int ATTRIBUTE_234 = 234;
	static final int ATTRIBUTE_235 = 235;
	static final int ATTRIBUTE_236 = 236;
	static final int ATTRIBUTE_237 = 237;
	static final int ATTRIBUTE_238 = 238;
	static final int ATTRIBUTE_239 = 239;
	static final int ATTRIBUTE_240 = 240;
	static final int ATTRIBUTE_241 = 241;
	static final int ATTRIBUTE_242 = 242;
	static final int ATTRIBUTE_243 = 243;
	static final int ATTRIBUTE_244 = 244;
	static final int ATTRIBUTE_245 = 245;
	static final int ATTRIBUTE_246 = 246;
	static final int ATTRIBUTE_247 = 247;
	static final int ATTRIBUTE_248 = 248;
	static final int ATTRIBUTE_249 = 249;
	static final int ATTRIBUTE_250 = 250;
	static final int ATTRIBUTE_251 = 251;
	static final int ATTRIBUTE_252 = 252;
	static final int ATTRIBUTE_253 = 253;
	static final int ATTRIBUTE_254 = 254;
	/**
	 * 255 is the largest value an unsigned byte can hold, so it closes the range.
	 */
	static final int ATTRIBUTE_255 = 255;
}
