package com.belbemex.core;

/**
 * Each constant's name repeats its own value, and the compiler does not check that they match, so
 * any edit has to change the name and the value together. Callers use the name only, never the
 * number.
 */
public final class ResourceIds {

	/**
	 * These are compile-time constants, so code compiled against them copies the number in.
	 * Changing a value only takes effect in dependent code once that code is recompiled.
	 */
	public static final int resourceId2131755256 = 2131755256;

	public static final int resourceId2131755558 = 2131755558;

	public static final int resourceId2131755823 = 2131755823;

	public static final int resourceId2131755264 = 2131755264;

	public static final int resourceId2131755564 = 2131755564;

	public static final int resourceId2131755824 = 2131755824;

	public static final int resourceId2131755265 = 2131755265;

	public static final int resourceId2131755581 = 2131755581;

	public static final int resourceId2131755825 = 2131755825;

	public static final int resourceId2131755271 = 2131755271;

	public static final int resourceId2131755582 = 2131755582;

	public static final int resourceId2131755826 = 2131755826;

	public static final int resourceId2131755272 = 2131755272;

	public static final int resourceId2131755584 = 2131755584;

	public static final int resourceId2131755851 = 2131755851;

	public static final int resourceId2131755273 = 2131755273;

	public static final int resourceId2131755585 = 2131755585;

	public static final int resourceId2131755852 = 2131755852;

	public static final int resourceId2131755274 = 2131755274;

	public static final int resourceId2131755586 = 2131755586;

	public static final int resourceId2131755860 = 2131755860;

	public static final int resourceId2131755275 = 2131755275;

	public static final int resourceId2131755591 = 2131755591;

	public static final int resourceId2131755873 = 2131755873;

	public static final int resourceId2131755276 = 2131755276;

	public static final int resourceId2131755595 = 2131755595;

	public static final int resourceId2131755892 = 2131755892;

	public static final int resourceId2131755277 = 2131755277;

	public static final int resourceId2131755596 = 2131755596;

	public static final int resourceId2131755894 = 2131755894;

	public static final int resourceId2131755278 = 2131755278;

	public static final int resourceId2131755597 = 2131755597;

	public static final int resourceId2131755895 = 2131755895;

	public static final int resourceId2131755280 = 2131755280;

	public static final int resourceId2131755600 = 2131755600;

	public static final int resourceId2131755898 = 2131755898;

	public static final int resourceId2131755281 = 2131755281;

	public static final int resourceId2131755601 = 2131755601;

	public static final int resourceId2131755908 = 2131755908;

	public static final int resourceId2131755284 = 2131755284;

	public static final int resourceId2131755609 = 2131755609;

	public static final int resourceId2131755911 = 2131755911;

	public static final int resourceId2131755286 = 2131755286;

	public static final int resourceId2131755611 = 2131755611;

	public static final int resourceId2131755913 = 2131755913;

	public static final int resourceId2131755293 = 2131755293;

	public static final int resourceId2131755612 = 2131755612;

	public static final int resourceId2131755914 = 2131755914;

	public static final int resourceId2131755294 = 2131755294;

	public static final int resourceId2131755613 = 2131755613;

	public static final int resourceId2131755920 = 2131755920;

	public static final int resourceId2131755327 = 2131755327;

	public static final int resourceId2131755617 = 2131755617;

	public static final int resourceId2131755921 = 2131755921;

	public static final int resourceId2131755340 = 2131755340;

	public static final int resourceId2131755619 = 2131755619;

	public static final int resourceId2131755923 = 2131755923;

	public static final int resourceId2131755365 = 2131755365;

	public static final int resourceId2131755622 = 2131755622;

	public static final int resourceId2131755943 = 2131755943;

	public static final int resourceId2131755368 = 2131755368;

	public static final int resourceId2131755623 = 2131755623;

	public static final int resourceId2131755944 = 2131755944;

	public static final int resourceId2131755385 = 2131755385;

	public static final int resourceId2131755624 = 2131755624;

	public static final int resourceId2131755386 = 2131755386;

	public static final int resourceId2131755625 = 2131755625;

	public static final int resourceId2131755392 = 2131755392;

	public static final int resourceId2131755627 = 2131755627;

	public static final int resourceId2131755393 = 2131755393;

	public static final int resourceId2131755628 = 2131755628;

	public static final int resourceId2131755394 = 2131755394;

	public static final int resourceId2131755630 = 2131755630;

	public static final int resourceId2131755119 = 2131755119;

	public static final int resourceId2131755395 = 2131755395;

	public static final int resourceId2131755642 = 2131755642;

	public static final int resourceId2131755120 = 2131755120;

	public static final int resourceId2131755397 = 2131755397;

	public static final int resourceId2131755694 = 2131755694;

	public static final int resourceId2131755123 = 2131755123;

	public static final int resourceId2131755398 = 2131755398;

	public static final int resourceId2131755695 = 2131755695;

	public static final int resourceId2131755125 = 2131755125;

	public static final int resourceId2131755399 = 2131755399;

	public static final int resourceId2131755696 = 2131755696;

	public static final int resourceId2131755126 = 2131755126;

	public static final int resourceId2131755400 = 2131755400;

	public static final int resourceId2131755697 = 2131755697;

	public static final int resourceId2131755141 = 2131755141;

	public static final int resourceId2131755401 = 2131755401;

	public static final int resourceId2131755716 = 2131755716;

	public static final int resourceId2131755143 = 2131755143;

	public static final int resourceId2131755402 = 2131755402;

	public static final int resourceId2131755717 = 2131755717;

	public static final int resourceId2131755148 = 2131755148;

	public static final int resourceId2131755403 = 2131755403;

	public static final int resourceId2131755727 = 2131755727;

	public static final int resourceId2131755149 = 2131755149;

	public static final int resourceId2131755405 = 2131755405;

	public static final int resourceId2131755737 = 2131755737;

	public static final int resourceId2131755150 = 2131755150;

	public static final int resourceId2131755409 = 2131755409;

	public static final int resourceId2131755743 = 2131755743;

	public static final int resourceId2131755151 = 2131755151;

	public static final int resourceId2131755410 = 2131755410;

	public static final int resourceId2131755744 = 2131755744;

	public static final int resourceId2131755152 = 2131755152;

	public static final int resourceId2131755415 = 2131755415;

	public static final int resourceId2131755773 = 2131755773;

	public static final int resourceId2131755159 = 2131755159;

	public static final int resourceId2131755416 = 2131755416;

	public static final int resourceId2131755784 = 2131755784;

	public static final int resourceId2131755160 = 2131755160;

	public static final int resourceId2131755417 = 2131755417;

	public static final int resourceId2131755796 = 2131755796;

	public static final int resourceId2131755162 = 2131755162;

	public static final int resourceId2131755422 = 2131755422;

	public static final int resourceId2131755799 = 2131755799;

	public static final int resourceId2131755168 = 2131755168;

	public static final int resourceId2131755429 = 2131755429;

	public static final int resourceId2131755801 = 2131755801;

	public static final int resourceId2131755189 = 2131755189;

	public static final int resourceId2131755430 = 2131755430;

	public static final int resourceId2131755807 = 2131755807;

	public static final int resourceId2131755200 = 2131755200;

	public static final int resourceId2131755436 = 2131755436;

	public static final int resourceId2131755813 = 2131755813;

	public static final int resourceId2131755202 = 2131755202;

	public static final int resourceId2131755437 = 2131755437;

	public static final int resourceId2131755815 = 2131755815;

	public static final int resourceId2131755203 = 2131755203;

	public static final int resourceId2131755438 = 2131755438;

	public static final int resourceId2131755816 = 2131755816;

	public static final int resourceId2131755204 = 2131755204;

	public static final int resourceId2131755439 = 2131755439;

	public static final int resourceId2131755817 = 2131755817;

	public static final int resourceId2131755213 = 2131755213;

	public static final int resourceId2131755450 = 2131755450;

	public static final int resourceId2131755818 = 2131755818;

	public static final int resourceId2131755214 = 2131755214;

	public static final int resourceId2131755533 = 2131755533;

	public static final int resourceId2131755819 = 2131755819;

	public static final int resourceId2131755216 = 2131755216;

	public static final int resourceId2131755540 = 2131755540;

	public static final int resourceId2131755820 = 2131755820;

	public static final int resourceId2131755217 = 2131755217;

	public static final int resourceId2131755541 = 2131755541;

	public static final int resourceId2131755821 = 2131755821;

	public static final int resourceId2131755218 = 2131755218;

	public static final int resourceId2131755542 = 2131755542;

	public static final int resourceId2131755822 = 2131755822;

}
