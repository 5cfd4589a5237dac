/**
 * Computes a fixed-point estimate from a five-value vector, using two orders, a power-of-two step
 * and two flags stored by setParams. Each change to the orders or step reruns recompute, which
 * derives four coefficients. While both orders are still zero, evaluate returns a linear
 * combination built from those coefficients. Otherwise evaluate builds a two-point segment through
 * buildStage, which reaches buildPair, buildCurves or setEdgeCurve, taking its points from the two
 * shared tables through the centered and blend helpers. It then shifts and extends that segment,
 * interpolates at the vector's first value and blends the estimates.
 */
public final class ProbabilityCurve {
	/*
	Fixed-point values below use 22 fractional bits: 4194304 stands for 1.0
	*/
	
	/* Table of cumulative probabilities in thousandths */
	private static short[][] probabilityTable = {
		{ 500, 685, 750, 818, 842, 892, 909, 936, 946, 962, 968, 978, 981, 987, 989, 992, 993, 995, 996, 997, 998, 998, 999, 999, 999 },
		{ 315, 500, 595, 664, 737, 795, 835, 869, 896, 919, 935, 949, 959, 969, 975, 981, 984, 988, 990, 993, 994, 995, 996, 997, 998 },
		{ 250, 405, 500, 571, 646, 710, 758, 800, 835, 867, 890, 911, 927, 942, 952, 962, 969, 975, 980, 984, 987, 990, 992, 993, 995 },
		{ 182, 336, 429, 500, 575, 640, 694, 739, 781, 817, 847, 872, 894, 912, 927, 940, 950, 960, 967, 973, 978, 982, 985, 988, 990 },
		{ 158, 263, 354, 425, 500, 567, 623, 673, 720, 761, 796, 827, 853, 876, 895, 912, 926, 939, 949, 958, 965, 971, 976, 980, 984 },
		{ 108, 205, 290, 360, 433, 500, 559, 612, 662, 706, 746, 780, 811, 838, 861, 882, 900, 915, 928, 939, 949, 957, 964, 970, 975 },
		{ 91, 165, 242, 306, 377, 441, 500, 553, 605, 652, 694, 732, 766, 797, 824, 848, 869, 888, 904, 918, 930, 940, 949, 957, 964 },
		{ 64, 131, 200, 261, 327, 388, 447, 500, 552, 600, 645, 685, 722, 755, 785, 812, 836, 858, 877, 894, 908, 921, 932, 942, 951 },
		{ 54, 104, 165, 219, 280, 338, 395, 448, 500, 549, 595, 637, 676, 712, 745, 774, 801, 825, 847, 867, 884, 899, 913, 924, 935 },
		{ 38, 81, 133, 183, 239, 294, 348, 400, 451, 500, 547, 590, 631, 669, 703, 735, 765, 791, 816, 838, 857, 875, 891, 905, 917 },
		{ 32, 65, 110, 153, 204, 254, 306, 355, 405, 453, 500, 544, 586, 625, 662, 695, 727, 756, 782, 807, 829, 848, 866, 883, 897 },
		{ 22, 51, 89, 128, 173, 220, 268, 315, 363, 410, 456, 500, 542, 582, 620, 656, 689, 720, 748, 774, 798, 820, 840, 859, 875 },
		{ 19, 41, 73, 106, 147, 189, 234, 278, 324, 369, 414, 458, 500, 540, 579, 616, 650, 682, 713, 741, 767, 791, 813, 833, 851 },
		{ 13, 31, 58, 88, 124, 162, 203, 245, 288, 331, 375, 418, 460, 500, 539, 576, 612, 645, 677, 706, 734, 760, 784, 805, 826 },
		{ 11, 25, 48, 73, 105, 139, 176, 215, 255, 297, 338, 380, 421, 461, 500, 538, 574, 608, 641, 672, 701, 728, 753, 777, 799 },
		{ 8, 19, 38, 60, 88, 118, 152, 188, 226, 265, 305, 344, 384, 424, 462, 500, 536, 571, 605, 637, 667, 695, 722, 747, 771 },
		{ 7, 16, 31, 50, 74, 100, 131, 164, 199, 235, 273, 311, 350, 388, 426, 464, 500, 535, 569, 602, 633, 663, 691, 717, 742 },
		{ 5, 12, 25, 40, 61, 85, 112, 142, 175, 209, 244, 280, 318, 355, 392, 429, 465, 500, 534, 567, 599, 630, 659, 686, 712 },
		{ 4, 10, 20, 33, 51, 72, 96, 123, 153, 184, 218, 252, 287, 323, 359, 395, 431, 466, 500, 533, 566, 597, 626, 655, 682 },
		{ 3, 7, 16, 27, 42, 61, 82, 106, 133, 162, 193, 226, 259, 294, 328, 363, 398, 433, 467, 500, 532, 564, 594, 623, 651 },
		{ 2, 6, 13, 22, 35, 51, 70, 92, 116, 143, 171, 202, 233, 266, 299, 333, 367, 401, 434, 468, 500, 532, 562, 592, 621 },
		{ 2, 5, 10, 18, 29, 43, 60, 79, 101, 125, 152, 180, 209, 240, 272, 305, 337, 370, 403, 436, 468, 500, 531, 561, 590 },
		{ 1, 4, 8, 15, 24, 36, 51, 68, 87, 109, 134, 160, 187, 216, 247, 278, 309, 341, 374, 406, 438, 469, 500, 530, 560 },
		{ 1, 3, 7, 12, 20, 30, 43, 58, 76, 95, 117, 141, 167, 195, 223, 252, 283, 314, 345, 377, 408, 439, 470, 500, 530 },
		{ 1, 2, 5, 10, 16, 25, 36, 49, 65, 83, 103, 125, 149, 174, 201, 229, 258, 288, 318, 349, 379, 410, 440, 470, 500 }
	};
	
	/**
	 * weight(n) reads entry n - 1, so the 24 entries serve n from 1 to 24; the first entry,
	 * 2097152, is 0.5.
	 */
	private static long[] decayTable = {
		2097152L, 2034190L, 1340080L, 1267995L, 794211L, 735578L, 476846L, 438998L, 282685L,
		258340L, 167280L, 154518L, 98701L, 92511L, 59994L, 53950L, 35618L, 32327L, 21358L, 19300L, 12831L, 11450L,
		7642L, 6892L
	};

	/**
	 * An n of zero or below gives 1.0, so callers can subtract multiples of the step from an order
	 * without a lower bound check; weight(1) is 0.5.
	 */
	private static final long weight(int n) {
		return ( n > 0 ) ? decayTable[n-1] : 4194304;
	}
	
	/* Looks up the cumulative probability */
	private static long lookup(int n, int m) {
		// An n at or below zero gives 1.0 before m is checked; otherwise an m at or below zero
		// gives 0. Thousandths are scaled before dividing, so lookup(1, 1) = 4194304 * 500 / 1000
		// = 2097152, which is 0.5.
		return ( n > 0 ) ? (( m > 0 ) ? 4194304L * probabilityTable[n - 1][m - 1] / 1000 : 0) : 4194304;
	}

	/* Evaluates the curve for the given vector of five fixed-point values;
	the result is negated when maximum is false */
	public final long evaluate(long[] probMatrix, boolean maximum) {
		// Index 0 gives the x position, indices 1 and 3 feed the ratios _sx and _sy, and indices 2
		// and 4 feed _x and _y. When maximum is false, each pair is swapped and x becomes 1 minus
		// index 0.
		long a00, a10, a01, a20, a02, a30, x, y, _x, _y, _sx, _sy;

		// setParams replaces a zero argument with the current order, so once an order is nonzero
		// it cannot return to zero through setParams.
		if ( orderA == 0 && orderB == 0 ) {
			/* Neither order is set: combine the values with the precomputed coefficients */
			a00 = probMatrix[0];
			a10 = probMatrix[1];
			a01 = probMatrix[2];
			a20 = probMatrix[3];
			a02 = probMatrix[4];
			// 2 * a00 - 1.0 maps a00 from [0, 1] to [-1, 1], and each product is shifted right 22
			// bits to stay in fixed point. With the default coefficients (1.0, 1.0, -1.0, -1.0),
			// both branches give x + a10 + a01 - a20 - a02, so a00 = 0.5 with the others zero
			// yields 0.
			x = 2 * a00 - 4194304L;
			if ( maximum )
				return x + (coeffE * a10 >> 22) + (coeffF * a01 >> 22) + (coeffG * a20 >> 22) + (coeffH * a02 >> 22);
			else
				return x - (coeffG * a10 >> 22) - (coeffH * a01 >> 22) - (coeffE * a20 >> 22) - (coeffF * a02 >> 22);

		}

		// a10 is the evaluation point in [0, 1] and a01 its complement. The reflection for a false
		// maximum pairs with the sign flip on return.
		a10 = ( maximum ) ? ( probMatrix[0] ) : ( 4194304 - probMatrix[0] );
		a20 = ( maximum ) ? ( probMatrix[1] ) : ( probMatrix[3] );
		a01 = 4194304 - a10;
		a30 = ( maximum ) ? ( probMatrix[3] ) : ( probMatrix[1] );
		// The ratios are fixed-point quotients: a20 = 0.25 and a10 = 0.5 give (1048576 << 22) /
		// 2097152 = 2097152, which is 0.5. A zero divisor yields 0 instead of dividing.
		_sx = ( a10 > 0 ) ? ( ( a20 << 22 ) / a10 ) : ( 0 );
		_sy = ( a01 > 0 ) ? ( ( a30 << 22 ) / a01 ) : ( 0 );

		/* Build the lower curve; with a larger step that is neither mirrored nor final,
		it is built with the orders swapped and then mirrored */
		ProbabilityCurve lowerCurve = new ProbabilityCurve();
		// cache stays null, so buildStage and every helper it reaches skip their copies into a
		// second curve, and only lowerCurve is filled.
		ProbabilityCurve cache = null;
		int laa = orderA, lab = orderB, ls = step;
		long lsx, lsy;
		// The swap exchanges both the orders and the ratios, and building with finalStage false
		// sends this path through buildPair; mirror then turns the result back to the unswapped
		// orientation.
		if ((step != 1) && (!mirrored) && (!finalStage)) {
			laa = orderB;
			lab = orderA;
			lsx = _sy;
			lsy = _sx;
			buildStage(lowerCurve, cache, laa, lab, (short) ls, lsx, lsy, false);
			lowerCurve.mirror();
		} else {
			lsx = _sx;
			lsy = _sy;
			buildStage(lowerCurve, cache, laa, lab, (short) ls, lsx, lsy, finalStage);
		}

		/* Step used for the end point corrections */
		int us = ( step == 1 ) && ( orderA == 1 || orderB == 1 ) && !finalStage ? 2 : step;
		// By the rule above, step 1 with either order equal to 1 outside the final stage gives us
		// = 2, so the corrections look two steps back. usx and usy keep the unswapped ratios even
		// when the lower curve was built with them swapped.
		long usx = _sx, usy = _sy;

		x = ( maximum ) ? ( probMatrix[2] ) : ( probMatrix[4] );
		// _x and _y are ratios of the index 2 and 4 values to a20 and a30, set to 0 when the
		// divisor is zero. They scale the end point shifts below and feed blendCurve and
		// blendCurveNeg.
		_x = ( a20 > 0 ) ? ( ( x << 22 ) / a20 ) : ( 0 );
		y = ( maximum ) ? ( probMatrix[4] ) : ( probMatrix[2] );
		_y = ( a30 > 0 ) ? ( ( y << 22 ) / a30 ) : ( 0 );
		
		long Tu, Td;
		// Tu is the difference between the centered values three and two correction steps below
		// orderA. It uses the lookup table when orderB is above 1 and the weight table otherwise.
		// Because positions at or below zero give 1.0, orderA 2 with us 1 compares lookups at -1
		// and 0, and Tu is 0.
		Tu = ( orderB > 1 ) ? ( ( centeredLookup(orderA-3*us,orderB) - centeredLookup(orderA-2*us,orderB) ) ) : ( (centeredWeight(orderA-3*us) - centeredWeight(orderA-2*us)) );
		/* Shift the end point, clamped to 1.0 */
		lowerCurve.endY += ((( _x * usx >> 22 ) * Tu) >> 22 );
		// The shift is _x times usx times Tu, with each product brought back to 22 fractional
		// bits. Only the upper bound is clamped for the end point, and only the lower bound for
		// the start point.
		if ( lowerCurve.endY > 4194304 )
			lowerCurve.endY = 4194304;
		// Td is the same difference taken along orderB; in its weight-table form the difference is
		// negated.
		Td = ( orderA > 1 ) ? ( centeredLookup(orderA,orderB-3*us) - centeredLookup(orderA,orderB-2*us) ) : ( -(centeredWeight(orderB-3*us) - centeredWeight(orderB-2*us)) );
		/* Shift the start point, clamped to -1.0 */
		lowerCurve.startY += ((( _y * usy >> 22 ) * Td) >> 22 );
		if ( lowerCurve.startY < -4194304 )
			lowerCurve.startY = -4194304;


		/* Keep a copy of the curve before its end points are moved */
		ProbabilityCurve upperCurve = new ProbabilityCurve();
		upperCurve.copyFrom(lowerCurve);

		/* Is the evaluation point outside the curve's segment? */
		if ( a10 > lowerCurve.endX ) {
			/* Beyond the end point */
			lowerCurve.startX = lowerCurve.endX;
			lowerCurve.startY = lowerCurve.endY;
			// The segment now ends on the right border x = 1.0 with a y value from blendCurve, so
			// a10 lies inside it.
			lowerCurve.endX = 4194304;
			lowerCurve.endY = blendCurve(usx, _x, orderA, orderB, (short) us);
		} else if ( a10 < lowerCurve.startX ) {
			/* Before the start point */
			lowerCurve.endX = lowerCurve.startX;
			lowerCurve.endY = lowerCurve.startY;
			// Likewise, the new start sits on the left border x = 0 with a y value from
			// blendCurveNeg.
			lowerCurve.startX = 0;
			lowerCurve.startY = blendCurveNeg(usy, _y, orderA, orderB, (short) us);
		}
		// z1, the first estimate, is a straight-line interpolation at a10 on lowerCurve after any
		// extension.
		long z1 = lowerCurve.interpolateY(a10);
		long z;
		// When either order is 1, z equals z1, and the final blend returns z1 exactly because
		// 3271557 + 922747 = 4194304.
		if ( orderA == 1 || orderB == 1 ) {
			z = z1;
		} else {
			// A value already on a border is reused. Otherwise the border value is recomputed with
			// the stored step rather than us, which differ only when us was raised to 2.
			long endY2 = ( lowerCurve.endX == 4194304 ) ? ( lowerCurve.endY ) : ( blendCurve(usx, _x, orderA, orderB, (short) step) );
			long startY2 = ( lowerCurve.startX == 0 ) ? ( lowerCurve.startY ) : ( blendCurveNeg(usy, _y, orderA, orderB, (short) step) );
			// For step 1, if a10 left the segment, upperCurve is extended on that side only and
			// averaged with z1. If a10 is inside, one interpolation uses a new start at x = 0 and
			// the other a new end at x = 1.0, and their mean is taken.
			if ( step == 1 ) {
				if ( a10 > upperCurve.endX ) {
					upperCurve.endX = 4194304;
					upperCurve.endY = endY2;
					long z2 = upperCurve.interpolateY(a10);
					z = ( z1 + z2 ) >> 1;
				} else if ( a10 < upperCurve.startX ) {
					upperCurve.startX = 0;
					upperCurve.startY = startY2;
					long z2 = upperCurve.interpolateY(a10);
					z = ( z1 + z2 ) >> 1;
				} else {
					upperCurve.startX = 0;
					upperCurve.startY = startY2;
					long z2 = upperCurve.interpolateY(a10);
					lowerCurve.endX = 4194304;
					lowerCurve.endY = endY2;
					long z3 = lowerCurve.interpolateY(a10);
					z = ( z2 + z3 ) >> 1;
				}
			} else {
				// For larger steps only one side is extended: the right border when mirrored is
				// set, the left border otherwise.
				if ( mirrored ) {
					lowerCurve.endX = 4194304;
					lowerCurve.endY = endY2;
				} else {
					lowerCurve.startX = 0;
					lowerCurve.startY = startY2;
				}
				z = lowerCurve.interpolateY(a10);
			}

		}

		/* Weighted blend: about 0.78 of the first estimate and 0.22 of the second */
		z = ( 3271557L * z1 + 922747L * z ) >> 22;

		return ( maximum ) ? ( z ) : ( -z );
	} /* :: evaluate(P[],bool) */
	
	/**
	 * Fills extendedCurve1 by recursion that doubles the step and alternates isVert, and ends at
	 * the first level whose own order is within the step. Each level takes a target y from
	 * centeredLookup one step back and finds its x on the coarser curve with interpolateX. When
	 * extendedCurve2 is given, it receives that coarser curve before extendedCurve1's ends are
	 * replaced; the recursive calls pass null.
	 */
	private static void buildCurves(ProbabilityCurve extendedCurve1, ProbabilityCurve extendedCurve2, int n, int m, short step, boolean isVert, long t1, long t2) {
		long z1, z2, z3, z4;
		// Step 1 builds the vertical curve and then the horizontal curve at step 2, and keeps only
		// the point where each reaches its one-step-back target, so the result joins (z2, z1) to
		// (z4, z3).
		if ( step == 1 ) {
			/* Build both halves with twice the step */
			buildCurves(extendedCurve1,null,n,m,(short) (step<<1),true,t1,t2);
			z1 = centeredLookup(n,m-step);
			z2 = extendedCurve1.interpolateX(z1);
			buildCurves(extendedCurve1,null,n,m,(short) (step<<1),false,t1,t2);
			z3 = centeredLookup(n-step,m);
			z4 = extendedCurve1.interpolateX(z3);
			if (extendedCurve2 != null) {
				extendedCurve2.copyFrom(extendedCurve1);
			}
			extendedCurve1.startX = z2;
			extendedCurve1.startY = z1;
			extendedCurve1.endX = z4;
			extendedCurve1.endY = z3;
		} else if ( isVert ) {
			// When n is within the step, the end is pinned at (1.0, 1.0), and the second curve's
			// start uses four times the step, so step 2 gives 8.
			if ( n <= step ) {
				extendedCurve1.endX = 4194304;
				extendedCurve1.endY = 4194304;
				if (extendedCurve2 != null) {
					extendedCurve2.endX = 4194304;
					extendedCurve2.endY = 4194304;
					extendedCurve2.startX = 0;
					extendedCurve2.startY = blendCenter(t2,n,m,(short) (step<<2));
				}
			} else {
				buildCurves(extendedCurve1,null,n,m,(short) (step<<1),!isVert,t1,t2);
				z1 = centeredLookup(n-step,m);
				z2 = extendedCurve1.interpolateX(z1);
				if (extendedCurve2 != null) {
					extendedCurve2.copyFrom(extendedCurve1);
				}
				extendedCurve1.endY = z1;
				extendedCurve1.endX = z2;
			}
			// The start is always set last, at x = 0, with y blended by t2 between the lookups one
			// and two steps below m; this overrides any start the recursion left.
			extendedCurve1.startY = blendCenter(t2,n,m,step);
			extendedCurve1.startX = 0;
		} else {
			// Mirrors the vertical case: the start is pinned at (0, -1.0) when m is within the
			// step, and the end always moves to x = 1.0 with y blended along n by t1.
			if ( m <= step ) {
				extendedCurve1.startX = 0;
				extendedCurve1.startY = -4194304;
				if (extendedCurve2 != null) {
					extendedCurve2.startX = 0;
					extendedCurve2.startY = -4194304;
					extendedCurve2.endX = 4194304;
					extendedCurve2.endY = blendLookup(t1,n,m,(short) (step<<2));
				}
			} else {
				buildCurves(extendedCurve1,null,n,m,(short) (step<<1),!isVert,t1,t2);
				z1 = centeredLookup(n,m-step);
				z2 = extendedCurve1.interpolateX(z1);
				if (extendedCurve2 != null) {
					extendedCurve2.copyFrom(extendedCurve1);
				}
				extendedCurve1.startX = z2;
				extendedCurve1.startY = z1;
			}
			extendedCurve1.endX = 4194304;
			extendedCurve1.endY = blendLookup(t1,n,m,step);
		}
	}
	
	/**
	 * Both orders above 1 go to buildCurves starting vertical, and both equal to 1 give the full
	 * diagonal from (0, -1.0) to (1.0, 1.0). The remaining cases build from the weight table. When
	 * extendedCurve2 is non-null, it gets a copy or a variant with a larger step.
	 */
	private static void buildPair(ProbabilityCurve extendedCurve1, ProbabilityCurve extendedCurve2, int orderA, int orderB, short step, long t1, long t2) {
		if ( orderA > 1 && orderB > 1 ) {
			buildCurves(extendedCurve1,extendedCurve2,orderA,orderB,step,true,t1,t2);
			return;
		}
		if ( orderA == 1 && orderB == 1 ) {
			extendedCurve1.endX = 4194304;
			extendedCurve1.endY = 4194304;
			extendedCurve1.startX = 0;
			extendedCurve1.startY = -4194304;
			if (extendedCurve2 != null) {
				extendedCurve2.copyFrom(extendedCurve1);
			}
			return;
		}
		// With step 1, the order that is not orderA == 1 and its ratio are chosen. The segment
		// runs from (0, -1.0) to an end blended at twice the step, and that end is then pulled in
		// to where the segment reaches centeredWeight one step back. When orderA is 1, both curves
		// are mirrored.
		if ( step == 1 ) {
			int order = (orderA == 1) ? orderB : orderA;
			long t = (orderA == 1) ? t2 : t1;
			long z1;
			long z2;
			extendedCurve1.startX = 0;
			extendedCurve1.startY = -4194304;
			extendedCurve1.endX = 4194304;
			extendedCurve1.endY = blendWeight(t,order,(short) (step<<1));
			z1 = centeredWeight(order-step);
			z2 = extendedCurve1.interpolateX(z1);
			if (extendedCurve2 != null) {
				extendedCurve2.copyFrom(extendedCurve1);
			}
			extendedCurve1.endX = z2;
			extendedCurve1.endY = z1;
			if ( orderA == 1 )	{
				extendedCurve1.mirror();
				if (extendedCurve2 != null) {
					extendedCurve2.mirror();
				}
			}
		} else if ( orderB == 1 ) {
			extendedCurve1.startX = 0;
			extendedCurve1.startY = -4194304;
			extendedCurve1.endX = 4194304;
			extendedCurve1.endY = blendWeight(t1,orderA,(short) (step<<1));
			if (extendedCurve2 != null) {
				extendedCurve2.copyFrom(extendedCurve1);
			}
		} else {
			// Otherwise the end is pinned at (1.0, 1.0) and the start is the negated weight blend
			// along orderB; the second curve's start uses four times the step.
			extendedCurve1.endX = 4194304;
			extendedCurve1.endY = 4194304;
			extendedCurve1.startX = 0;
			extendedCurve1.startY = -blendWeight(t2,orderB,step);
			if (extendedCurve2 != null) {
				extendedCurve2.copyFrom(extendedCurve1);
				extendedCurve2.startY = -blendWeight(t2,orderB,(short) (step<<2));
			}
		}
	}

	/* Build the probability curve for this set of parameters */
	private void buildStage(ProbabilityCurve extendedCurve1, ProbabilityCurve extendedCurve2, int orderA, int orderB, short step, long t1, long t2, boolean finalStage) {
		// Outside the final stage buildPair does the full construction. In the final stage a
		// single edge segment at step 1 is built from orderB, then mirrored, when orderA is 1, and
		// from orderA otherwise.
		if ( !finalStage ) {
			buildPair(extendedCurve1,extendedCurve2,orderA,orderB,step,t1,t2);
		} else {
			if ( orderA == 1 ) {
				setEdgeCurve(extendedCurve1,orderB,t2);
				extendedCurve1.mirror();
			} else {
				setEdgeCurve(extendedCurve1,orderA,t1);
			}
			if (extendedCurve2 != null) {
				extendedCurve2.copyFrom(extendedCurve1);
			}
		}
	}
	
	/* Set up an edge curve */
	private static void setEdgeCurve(ProbabilityCurve extendedCurve1, int order, long t) {
		// For t = 0 and order 2, the end y is centeredWeight(1) = 2 * 2097152 - 4194304 = 0.
		extendedCurve1.startX = 0;
		extendedCurve1.startY = -4194304;
		extendedCurve1.endX = 4194304;
		extendedCurve1.endY = blendWeight(t,order,(short) 1);
	}
	
	/* Maps a looked-up probability from [0, 1] to [-1, 1] */
	private static long centeredLookup(int n, int m) {
		// A lookup of 0.5 maps to 0, 1.0 maps to 1.0, and 0 maps to -1.0.
		return 2 * lookup(n,m) - 4194304;
	}
	
	/* Maps a weight from [0, 1] to [-1, 1] */
	private static long centeredWeight(int n) {
		return 2 * weight(n) - 4194304;
	}
	
	private static long blendWeight(long t, int n, short step) {
		// A linear blend with t in fixed point: t = 0 gives centeredWeight(n - step), t = 1.0
		// gives centeredWeight(n - 2 * step), and t = 0.5 gives their mean.
		return ( (4194304L - t) * centeredWeight(n-step) + t * centeredWeight(n-2*step) ) >> 22;
	}
	
	private static long blendLookup(long t, int n, int m, short step) {
		// The same blend run over lookups along n, with m held fixed.
		return ( (4194304L - t) * centeredLookup(n-step,m) + t * centeredLookup(n-2*step,m) ) >> 22;
	}

	private static long blendStep(long t1, long t2, int n, short step) {
		// A two-level blend: t2 first mixes the values two and three steps below n, then t1 mixes
		// that result with the value one step below.
		return ( (4194304L - t1) * centeredWeight(n-step) + t1 * ( ( (4194304L - t2) * centeredWeight(n-2*step) + t2 * centeredWeight(n-3*step) ) >> 22 ) ) >> 22;
	}
	
	/**
	 * orderA is checked first, so both orders at 1 give 1.0. orderB 1 falls back to blendStep on
	 * the weight table, and otherwise the two-level blend runs over lookups along orderA.
	 */
	private static long blendCurve(long t1, long t2, byte orderA, byte orderB, short step) {
		if ( orderA == 1 ) {
			return 4194304;
		} else if ( orderB == 1 ) {
			return blendStep(t1,t2,orderA,step);
		} else {
			return ( (4194304L - t1) * centeredLookup(orderA-step,orderB) + t1 * ( ( (4194304L - t2) * centeredLookup(orderA-2*step,orderB) + t2 * centeredLookup(orderA-3*step,orderB) ) >> 22 ) ) >> 22;
		}
	}
	
	/**
	 * orderB is checked first, so both orders at 1 give -1.0. orderA 1 negates blendStep along
	 * orderB, and otherwise the two-level blend runs along orderB.
	 */
	private static long blendCurveNeg(long t1, long t2, byte orderA, byte orderB, short step) {
		if ( orderB == 1 ) {
			return -4194304;
		} else if ( orderA == 1 ) {
			return -blendStep(t1,t2,orderB,step);
		} else {
			return ( (4194304L - t1) * centeredLookup(orderA,orderB-step) + t1 * ( ( (4194304L - t2) * centeredLookup(orderA,orderB-2*step) + t2 * (centeredLookup(orderA,orderB-3*step) ) ) >> 22 ) ) >> 22;
		}
	}
	
	private static long blendCenter(long t, int n, int m, short step) {
		// The same linear blend as blendLookup, but stepping down m with n fixed.
		return ( (4194304L - t) * centeredLookup(n,m-step) + t * centeredLookup(n,m-2*step) ) >> 22;
	}
	
	/* The curves used to compute the probabilities at each stage are defined by two points each */
	
	public long startX, startY, endX, endY;
	
	/* Distribution parameters */
	private byte orderA, orderB;
	/**
	 * Starts at 1 and is replaced only by a power of two through setParams; the builders subtract
	 * multiples of it from the orders.
	 */
	private byte step = 1;
	/**
	 * mirrored changes only together with a new step. finalStage is only ever set to true, since a
	 * false argument leaves it as it is.
	 */
	private boolean mirrored, finalStage;
	
	/**
	 * The defaults equal what recompute gives for orders 0 and 0, so a new instance evaluates the
	 * same way as one recomputed at those orders.
	 */
	private long coeffE = 4194304, coeffF = 4194304, coeffG = -4194304, coeffH = -4194304;

	/**
	 * Copies only the four end points; orders, step, flags and coefficients are left unchanged.
	 */
	private void copyFrom(ProbabilityCurve extendedCurve) {
		startX = extendedCurve.startX;		startY = extendedCurve.startY;
		endX = extendedCurve.endX;			endY = extendedCurve.endY;	
	}
	
	private long interpolateY(long x) {
		// For start (0, -1.0), end (1.0, 1.0) and x = 0.5: -4194304 + 8388608 * 2097152 / 4194304
		// = 0. An x outside the segment extrapolates along the same line.
		return startY + ( endY - startY ) * ( x - startX ) / ( endX - startX );
	}
	
	/* Interpolates the x value from a given y */
	private long interpolateX(long y) {
		// The inverse of interpolateY on the same segment; the builders use it to find the x at
		// which a target y is reached.
		return startX + ( y - startY ) * ( endX - startX ) / ( endY - startY );
	}
	
	/* Reflects the curve's end points through the centre: x becomes 1 - x, y becomes -y */
	private void mirror() {
		// For example (0, -1.0) to (1.0, 0.25) becomes (0, -0.25) to (1.0, 1.0); start and end
		// trade places, so startX stays the smaller x.
		long tmp;
		tmp = startX;		startX = 4194304 - endX;		endX = 4194304 - tmp;
		tmp = startY;		startY = -endY;					endY = -tmp;
	}

	/* Sets the parameters of the probability distribution */
	public final boolean setParams(byte aa, byte ab, byte s, boolean m, boolean f) {
		// A zero order or step argument keeps the current value, so one parameter can be changed
		// at a time. It returns false for an order above 25, which would index past the table's 25
		// rows, or for a step that is not a power of two.
		if ( aa == 0 ) {
			aa = orderA;
		}
		if ( ab == 0 ) {
			ab = orderB;
		}
		// The range check comes before the new orders are stored, so a false return keeps the
		// old orders.
		if ( orderA != aa || ab != orderB ) {
			if ( aa > 25 || ab > 25 ) {
				return false;
			}
			orderA = aa;
			orderB = ab;
			recompute();
		}
		if ( s != 0 && s != step ) {
			// Tests for a power of two: s & (s - 1) clears the lowest set bit, for example 4
			// & 3 = 0 but 6 & 5 = 4.
			if ( s == 0 || ( ( s & ( s - 1 ) ) != 0 ) ) {
				/* Only powers of two are allowed for the step!!! */
				return false;
			}
			// mirrored is stored only here, with a new step, and the coefficients are recomputed
			// because they depend on the step.
			step = s;
			mirrored = m;
			recompute();
		}
		if ( f ) {
			finalStage = f;
		}
		return true;
	} /* :: setParams(byte,byte,byte,bool,bool) */
	
	/* Recomputes the coefficients coeffE..coeffH from the current parameters */
	private void recompute() {

		// Precedence matters below: + and - bind tighter than >> and <<, so a00 + 4194304 >> 1 is
		// (a00 + 1.0) / 2, and a10 - h0 << 22 shifts the difference before the division by h1.
		long a00, a10, a20, a02, a30, a03, h0, h1, k1, k2, qAA, qBB, sAA, sBB;

		// Both orders zero restores the defaults; both equal to 1 zeroes every coefficient.
		if ( orderA == 0 && orderB == 0 ) {
			coeffE = 4194304;
			coeffF = 4194304;
			coeffG = -4194304;
			coeffH = -4194304;
			return;
		} else if ( orderA == 1 && orderB == 1 ) {
			coeffE = 0;
			coeffF = 0;
			coeffG = 0;
			coeffH = 0;
			return;
		} else if ( orderA == 1 ) {
			// With orderA 1, the complements of the weights along orderB are used. h0 is the
			// midpoint between a00 and 1.0 and h1 the gap above it, and k1 and k2 give the two
			// farther values' offsets from h0 in units of h1.
			a00 = 4194304L - weight(orderB - step);
			a10 = 4194304L - weight(orderB - 2 * step);
			a20 = 4194304L - weight(orderB - 3 * step);
			h0 = a00 + 4194304 >> 1;
			h1 = 4194304 - h0;
			k1 = (a10 - h0 << 22) / h1;
			k2 = (a20 - h0 << 22) / h1;
			coeffG = k1 + 4194304L;
			coeffH = k2 - k1;
			coeffE = 0;
			coeffF = 0;
			return;
		} else if ( orderB == 1 ) {
			// With orderB 1, the midpoint is taken against 0. For orderA 2 and step 1: a00 =
			// 2097152 and a10 = a20 = 4194304, so h0 = h1 = 1048576 and k1 = k2 = (3145728 << 22)
			// / 1048576 = 12582912, which is 3.0. That gives coeffE = 2.0 and coeffF = 0.
			a00 = weight(orderA - step);
			a10 = weight(orderA - 2 * step);
			a20 = weight(orderA - 3 * step);
			h0 = a00 + 0 >> 1;
			h1 = a00 - h0;
			k1 = (a10 - h0 << 22) / h1;
			k2 = (a20 - h0 << 22) / h1;
			coeffG = 0;
			coeffH = 0;
			coeffE = k1 - 4194304;
			coeffF = k2 - k1;
			return;
		}

		// General case: for orderA = orderB = 2 and step 1, a00 = lookup(1, 2) = 2873098 and a10 =
		// lookup(2, 1) = 1321205.
		a00 = lookup(orderA - step, orderB);
		a10 = lookup(orderA, orderB - step);
		a20 = lookup(orderA - 2 * step, orderB);
		a02 = lookup(orderA, orderB - 2 * step);
		a30 = lookup(orderA - 3 * step, orderB);
		a03 = lookup(orderA, orderB - 3 * step);

		// In that example, h0 = 4194303 >> 1 = 2097151 and h1 = 775947. The q and s ratios measure
		// each farther lookup's offset from h0 in units of h1.
		h0 = a00 + a10 >> 1;
		h1 = a00 - h0;

		qAA = (a20 - h0 << 22) / h1;
		qBB = (a02 - h0 << 22) / h1;
		sAA = (a30 - h0 << 22) / h1;
		sBB = (a03 - h0 << 22) / h1;
		// In evaluate with maximum true, coeffE and coeffF pair with vector indices 1 and 2, and
		// coeffG and coeffH with indices 3 and 4.
		coeffF = sAA - qAA;
		coeffE = qAA - 4194304;
		coeffH = sBB - qBB;
		coeffG = qBB + 4194304;

	} /* :: recompute() */
	
}
