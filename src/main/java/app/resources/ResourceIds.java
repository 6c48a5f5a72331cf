/*
 * Holds two fixed tables of integers: INDEX_ constants, which are small non-negative numbers, and
 * ATTRS_ arrays, which hold large integer identifiers. Nothing in the class reads, checks or
 * combines them. An INDEX_ value only picks out an element once other code uses it as a position
 * into one of the ATTRS_ arrays. Every field is public static final. The int constants are
 * compile-time constants that javac copies into the classes that use them. The arrays are single
 * shared objects reached through this class at run time.
 */
package app.resources;

/**
 * Declared abstract but has no abstract methods and no constructor, so it cannot be created with
 * new. Its members are read statically, as ResourceIds.NAME. Because each INDEX_ field is a
 * constant variable, callers hold a copy of its value: after changing one here, recompile every
 * class that uses it, or the old number stays in effect there.
 */
public abstract class ResourceIds {
  /**
   * INDEX_ declarations are sorted by name in plain character order: uppercase before lowercase,
   * and a bare letter before the same letter with a digit (INDEX_G comes before INDEX_G0). Every
   * value lies between 0 and 73. An index k selects element k, which is the (k+1)th entry, so it
   * is valid only for an array longer than k.
   */
  public static final int INDEX_A0 = 6;
  /**
   * A1 through I1 run 29 to 37, one apart, but J1 is 39, so no member of this run takes 38. Like
   * the other series, these values cannot be worked out from the letter, so always read the
   * declared number.
   */
  public static final int INDEX_A1 = 29;
  /**
   * INDEX_A4 and INDEX_A5 are both 4, and many other pairs here also share a value. Two equal
   * constants cannot both be case labels in one switch, because javac rejects duplicate labels.
   * Equal numbers also do not make two names interchangeable, since each may be used against a
   * different array.
   */
  public static final int INDEX_A4 = 4;
  public static final int INDEX_A5 = 4;
  public static final int INDEX_A6 = 1;
  public static final int INDEX_A7 = 6;
  /**
   * The digit-8 series is spread over the class. Lowercase a8=16 through z8=41 and uppercase A8=42
   * through T8=61 step by one. It then jumps to U8=64 through Z8=69 and continues with a9=70
   * through d9=73. Worked example: INDEX_C8 is 44, two past INDEX_A8=42.
   */
  public static final int INDEX_A8 = 42;
  /**
   * A0 through P0 run 6 to 21, one apart. Q0 is then 23, while the lowercase run a0=20 through
   * g0=26 reuses 20 to 23. An equal value here therefore does not imply a related name.
   */
  public static final int INDEX_B0 = 7;
  public static final int INDEX_B1 = 30;
  public static final int INDEX_B4 = 5;
  public static final int INDEX_B6 = 2;
  public static final int INDEX_B7 = 7;
  public static final int INDEX_B8 = 43;
  public static final int INDEX_C0 = 8;
  public static final int INDEX_C1 = 31;
  public static final int INDEX_C4 = 7;
  public static final int INDEX_C6 = 3;
  public static final int INDEX_C7 = 8;
  public static final int INDEX_C8 = 44;
  public static final int INDEX_D0 = 9;
  public static final int INDEX_D1 = 32;
  /**
   * D3, E3 and F3 are 0, 1 and 2. The same three numbers recur in several other short runs, such
   * as I3, J3, K3 and N2, O2.
   */
  public static final int INDEX_D3 = 0;
  public static final int INDEX_D4 = 8;
  public static final int INDEX_D6 = 4;
  public static final int INDEX_D7 = 9;
  public static final int INDEX_D8 = 45;
  public static final int INDEX_E0 = 10;
  public static final int INDEX_E1 = 33;
  public static final int INDEX_E3 = 1;
  public static final int INDEX_E4 = 9;
  public static final int INDEX_E6 = 5;
  public static final int INDEX_E7 = 10;
  public static final int INDEX_E8 = 46;
  public static final int INDEX_F0 = 11;
  public static final int INDEX_F1 = 34;
  public static final int INDEX_F3 = 2;
  public static final int INDEX_F4 = 10;
  public static final int INDEX_F6 = 6;
  public static final int INDEX_F7 = 12;
  public static final int INDEX_F8 = 47;
  /**
   * The bare uppercase letters G through Z form one run of 20 values, 0 to 19, so each sits one
   * above the letter before it. Worked example: INDEX_M is 6 because M comes six letters after G.
   */
  public static final int INDEX_G = 0;
  public static final int INDEX_G0 = 12;
  public static final int INDEX_G1 = 35;
  public static final int INDEX_G6 = 7;
  public static final int INDEX_G7 = 14;
  public static final int INDEX_G8 = 48;
  public static final int INDEX_H = 1;
  public static final int INDEX_H0 = 13;
  public static final int INDEX_H1 = 36;
  public static final int INDEX_H4 = 0;
  public static final int INDEX_H6 = 8;
  public static final int INDEX_H8 = 49;
  public static final int INDEX_I = 2;
  public static final int INDEX_I0 = 14;
  public static final int INDEX_I1 = 37;
  /**
   * INDEX_I3 and INDEX_P3 are both 0, as are INDEX_I7 and INDEX_K7. Zero is the first element of
   * any non-empty array and fails on an empty one.
   */
  public static final int INDEX_I3 = 0;
  public static final int INDEX_I4 = 1;
  public static final int INDEX_I6 = 9;
  public static final int INDEX_I7 = 0;
  public static final int INDEX_I8 = 50;
  public static final int INDEX_J = 3;
  public static final int INDEX_J0 = 15;
  public static final int INDEX_J1 = 39;
  public static final int INDEX_J3 = 1;
  public static final int INDEX_J4 = 2;
  public static final int INDEX_J8 = 51;
  public static final int INDEX_K = 4;
  public static final int INDEX_K0 = 16;
  public static final int INDEX_K1 = 40;
  public static final int INDEX_K3 = 2;
  public static final int INDEX_K4 = 3;
  /**
   * K7 through Z7 count 0 to 15, one apart. The lowercase a7 through t7 run starts again at 8, so
   * a value of 8 appears in both series.
   */
  public static final int INDEX_K7 = 0;
  public static final int INDEX_K8 = 52;
  public static final int INDEX_L = 5;
  public static final int INDEX_L0 = 17;
  public static final int INDEX_L1 = 41;
  public static final int INDEX_L3 = 3;
  public static final int INDEX_L4 = 4;
  public static final int INDEX_L7 = 1;
  public static final int INDEX_L8 = 53;
  public static final int INDEX_M = 6;
  public static final int INDEX_M0 = 18;
  public static final int INDEX_M3 = 4;
  public static final int INDEX_M4 = 5;
  public static final int INDEX_M7 = 2;
  public static final int INDEX_M8 = 54;
  public static final int INDEX_N = 7;
  public static final int INDEX_N0 = 19;
  public static final int INDEX_N2 = 0;
  public static final int INDEX_N4 = 6;
  public static final int INDEX_N7 = 3;
  public static final int INDEX_N8 = 55;
  public static final int INDEX_O = 8;
  public static final int INDEX_O0 = 20;
  public static final int INDEX_O1 = 0;
  public static final int INDEX_O2 = 1;
  public static final int INDEX_O4 = 7;
  public static final int INDEX_O7 = 4;
  public static final int INDEX_O8 = 56;
  public static final int INDEX_P = 9;
  public static final int INDEX_P0 = 21;
  public static final int INDEX_P1 = 1;
  public static final int INDEX_P3 = 0;
  public static final int INDEX_P4 = 8;
  public static final int INDEX_P7 = 5;
  public static final int INDEX_P8 = 57;
  public static final int INDEX_Q = 10;
  public static final int INDEX_Q0 = 23;
  public static final int INDEX_Q1 = 2;
  public static final int INDEX_Q2 = 0;
  public static final int INDEX_Q3 = 1;
  public static final int INDEX_Q4 = 9;
  public static final int INDEX_Q7 = 6;
  public static final int INDEX_Q8 = 58;
  public static final int INDEX_R = 11;
  public static final int INDEX_R2 = 1;
  public static final int INDEX_R3 = 2;
  public static final int INDEX_R7 = 7;
  public static final int INDEX_R8 = 59;
  public static final int INDEX_S = 12;
  public static final int INDEX_S1 = 0;
  public static final int INDEX_S2 = 2;
  public static final int INDEX_S3 = 3;
  public static final int INDEX_S6 = 0;
  public static final int INDEX_S7 = 8;
  public static final int INDEX_S8 = 60;
  public static final int INDEX_T = 13;
  public static final int INDEX_T1 = 1;
  public static final int INDEX_T2 = 3;
  public static final int INDEX_T3 = 4;
  public static final int INDEX_T4 = 0;
  public static final int INDEX_T6 = 1;
  public static final int INDEX_T7 = 9;
  public static final int INDEX_T8 = 61;
  public static final int INDEX_U = 14;
  public static final int INDEX_U2 = 4;
  public static final int INDEX_U3 = 5;
  public static final int INDEX_U4 = 1;
  public static final int INDEX_U5 = 0;
  public static final int INDEX_U6 = 2;
  public static final int INDEX_U7 = 10;
  public static final int INDEX_U8 = 64;
  public static final int INDEX_V = 15;
  /**
   * INDEX_V0, INDEX_V1 and INDEX_Y0 are all 0, while INDEX_Z0 is 1. Constants with neighbouring
   * names can hold the same value or unrelated ones.
   */
  public static final int INDEX_V0 = 0;
  public static final int INDEX_V1 = 0;
  public static final int INDEX_V2 = 5;
  public static final int INDEX_V3 = 6;
  public static final int INDEX_V4 = 2;
  public static final int INDEX_V6 = 3;
  public static final int INDEX_V7 = 11;
  public static final int INDEX_V8 = 65;
  public static final int INDEX_W = 16;
  public static final int INDEX_W1 = 1;
  public static final int INDEX_W2 = 6;
  public static final int INDEX_W4 = 3;
  public static final int INDEX_W6 = 4;
  public static final int INDEX_W7 = 12;
  public static final int INDEX_W8 = 66;
  public static final int INDEX_X = 17;
  public static final int INDEX_X1 = 2;
  public static final int INDEX_X2 = 7;
  public static final int INDEX_X3 = 0;
  public static final int INDEX_X4 = 4;
  public static final int INDEX_X6 = 5;
  public static final int INDEX_X7 = 13;
  public static final int INDEX_X8 = 67;
  public static final int INDEX_Y = 18;
  public static final int INDEX_Y0 = 0;
  public static final int INDEX_Y2 = 8;
  public static final int INDEX_Y3 = 1;
  public static final int INDEX_Y4 = 6;
  public static final int INDEX_Y5 = 0;
  public static final int INDEX_Y6 = 6;
  public static final int INDEX_Y7 = 14;
  public static final int INDEX_Y8 = 68;
  public static final int INDEX_Z = 19;
  public static final int INDEX_Z0 = 1;
  public static final int INDEX_Z1 = 0;
  public static final int INDEX_Z2 = 9;
  public static final int INDEX_Z3 = 2;
  public static final int INDEX_Z4 = 7;
  public static final int INDEX_Z6 = 7;
  public static final int INDEX_Z7 = 15;
  public static final int INDEX_Z8 = 69;
  public static final int INDEX_a0 = 20;
  /**
   * Lowercase a1 through z1 form a run of 26 values from 3 to 28. Worked example: INDEX_e1 is 7,
   * four letters after a1=3.
   */
  public static final int INDEX_a1 = 3;
  public static final int INDEX_a2 = 1;
  public static final int INDEX_a3 = 10;
  public static final int INDEX_a4 = 3;
  public static final int INDEX_a5 = 8;
  public static final int INDEX_a7 = 8;
  public static final int INDEX_a8 = 16;
  /**
   * INDEX_d9=73 is the largest value among the INDEX_ constants. Any array it is used with must
   * have at least 74 elements, or the read throws ArrayIndexOutOfBoundsException. f9, g9 and h9
   * restart at 0, 1 and 2.
   */
  public static final int INDEX_a9 = 70;
  public static final int INDEX_b0 = 21;
  public static final int INDEX_b1 = 4;
  public static final int INDEX_b2 = 2;
  public static final int INDEX_b3 = 11;
  public static final int INDEX_b4 = 4;
  public static final int INDEX_b5 = 9;
  public static final int INDEX_b6 = 0;
  public static final int INDEX_b7 = 9;
  public static final int INDEX_b8 = 17;
  public static final int INDEX_b9 = 71;
  public static final int INDEX_c0 = 22;
  public static final int INDEX_c1 = 5;
  public static final int INDEX_c2 = 3;
  public static final int INDEX_c3 = 12;
  public static final int INDEX_c4 = 5;
  public static final int INDEX_c5 = 10;
  public static final int INDEX_c7 = 10;
  public static final int INDEX_c8 = 18;
  public static final int INDEX_c9 = 72;
  public static final int INDEX_d0 = 23;
  public static final int INDEX_d1 = 6;
  public static final int INDEX_d2 = 4;
  public static final int INDEX_d3 = 15;
  public static final int INDEX_d4 = 6;
  public static final int INDEX_d7 = 11;
  public static final int INDEX_d8 = 19;
  public static final int INDEX_d9 = 73;
  public static final int INDEX_e0 = 24;
  public static final int INDEX_e1 = 7;
  public static final int INDEX_e2 = 5;
  public static final int INDEX_e3 = 16;
  public static final int INDEX_e4 = 7;
  public static final int INDEX_e7 = 12;
  public static final int INDEX_e8 = 20;
  public static final int INDEX_f0 = 25;
  public static final int INDEX_f1 = 8;
  public static final int INDEX_f2 = 6;
  public static final int INDEX_f4 = 8;
  public static final int INDEX_f6 = 0;
  public static final int INDEX_f7 = 13;
  public static final int INDEX_f8 = 21;
  public static final int INDEX_f9 = 0;
  public static final int INDEX_g0 = 26;
  public static final int INDEX_g1 = 9;
  public static final int INDEX_g2 = 7;
  public static final int INDEX_g3 = 0;
  public static final int INDEX_g4 = 9;
  public static final int INDEX_g5 = 0;
  public static final int INDEX_g6 = 1;
  public static final int INDEX_g7 = 14;
  public static final int INDEX_g8 = 22;
  public static final int INDEX_g9 = 1;
  public static final int INDEX_h1 = 10;
  public static final int INDEX_h2 = 8;
  public static final int INDEX_h4 = 10;
  public static final int INDEX_h5 = 1;
  public static final int INDEX_h6 = 2;
  public static final int INDEX_h7 = 15;
  public static final int INDEX_h8 = 23;
  public static final int INDEX_h9 = 2;
  public static final int INDEX_i0 = 1;
  public static final int INDEX_i1 = 11;
  public static final int INDEX_i2 = 9;
  public static final int INDEX_i4 = 11;
  public static final int INDEX_i6 = 3;
  public static final int INDEX_i7 = 16;
  public static final int INDEX_i8 = 24;
  public static final int INDEX_j0 = 2;
  public static final int INDEX_j1 = 12;
  public static final int INDEX_j2 = 10;
  public static final int INDEX_j4 = 12;
  public static final int INDEX_j5 = 0;
  public static final int INDEX_j6 = 4;
  public static final int INDEX_j7 = 17;
  public static final int INDEX_j8 = 25;
  public static final int INDEX_k0 = 3;
  public static final int INDEX_k1 = 13;
  public static final int INDEX_k2 = 11;
  public static final int INDEX_k4 = 13;
  public static final int INDEX_k5 = 1;
  public static final int INDEX_k6 = 5;
  public static final int INDEX_k7 = 18;
  public static final int INDEX_k8 = 26;
  /**
   * The bare lowercase letters l through t run 0 to 8, and w, x and y run 0 to 2. These are
   * separate short sequences from the uppercase G to Z run.
   */
  public static final int INDEX_l = 0;
  public static final int INDEX_l0 = 4;
  public static final int INDEX_l1 = 14;
  public static final int INDEX_l2 = 12;
  public static final int INDEX_l3 = 0;
  public static final int INDEX_l4 = 14;
  public static final int INDEX_l6 = 6;
  public static final int INDEX_l7 = 19;
  public static final int INDEX_l8 = 27;
  public static final int INDEX_m = 1;
  public static final int INDEX_m0 = 5;
  public static final int INDEX_m1 = 15;
  public static final int INDEX_m2 = 13;
  public static final int INDEX_m3 = 1;
  public static final int INDEX_m4 = 15;
  public static final int INDEX_m6 = 7;
  public static final int INDEX_m7 = 20;
  public static final int INDEX_m8 = 28;
  public static final int INDEX_n = 2;
  public static final int INDEX_n0 = 6;
  public static final int INDEX_n1 = 16;
  public static final int INDEX_n2 = 14;
  public static final int INDEX_n3 = 2;
  public static final int INDEX_n4 = 16;
  public static final int INDEX_n5 = 0;
  public static final int INDEX_n6 = 8;
  public static final int INDEX_n7 = 21;
  public static final int INDEX_n8 = 29;
  public static final int INDEX_o = 3;
  public static final int INDEX_o0 = 7;
  public static final int INDEX_o1 = 17;
  public static final int INDEX_o2 = 15;
  public static final int INDEX_o4 = 19;
  public static final int INDEX_o5 = 1;
  public static final int INDEX_o6 = 9;
  public static final int INDEX_o7 = 22;
  public static final int INDEX_o8 = 30;
  public static final int INDEX_p = 4;
  public static final int INDEX_p0 = 8;
  public static final int INDEX_p1 = 18;
  public static final int INDEX_p2 = 16;
  public static final int INDEX_p4 = 20;
  public static final int INDEX_p5 = 2;
  public static final int INDEX_p7 = 23;
  public static final int INDEX_p8 = 31;
  public static final int INDEX_q = 5;
  public static final int INDEX_q0 = 9;
  public static final int INDEX_q1 = 19;
  public static final int INDEX_q2 = 17;
  public static final int INDEX_q4 = 21;
  public static final int INDEX_q7 = 24;
  public static final int INDEX_q8 = 32;
  public static final int INDEX_r = 6;
  public static final int INDEX_r1 = 20;
  public static final int INDEX_r2 = 18;
  public static final int INDEX_r5 = 0;
  public static final int INDEX_r6 = 2;
  public static final int INDEX_r7 = 25;
  public static final int INDEX_r8 = 33;
  public static final int INDEX_s = 7;
  public static final int INDEX_s1 = 21;
  public static final int INDEX_s2 = 19;
  /**
   * s4, t4, u4 and v4 count 0 to 3. INDEX_x4, y4 and z4 run 1 to 3, and INDEX_w4 is not declared.
   */
  public static final int INDEX_s4 = 0;
  public static final int INDEX_s5 = 1;
  public static final int INDEX_s6 = 3;
  public static final int INDEX_s7 = 26;
  public static final int INDEX_s8 = 34;
  public static final int INDEX_t = 8;
  public static final int INDEX_t1 = 22;
  public static final int INDEX_t2 = 20;
  public static final int INDEX_t4 = 1;
  public static final int INDEX_t5 = 2;
  public static final int INDEX_t6 = 4;
  public static final int INDEX_t8 = 35;
  public static final int INDEX_u0 = 0;
  public static final int INDEX_u1 = 23;
  public static final int INDEX_u2 = 21;
  public static final int INDEX_u4 = 2;
  public static final int INDEX_u6 = 5;
  public static final int INDEX_u7 = 0;
  public static final int INDEX_u8 = 36;
  public static final int INDEX_v0 = 1;
  public static final int INDEX_v1 = 24;
  public static final int INDEX_v2 = 22;
  public static final int INDEX_v4 = 3;
  public static final int INDEX_v6 = 6;
  public static final int INDEX_v7 = 1;
  public static final int INDEX_v8 = 37;
  public static final int INDEX_w = 0;
  public static final int INDEX_w0 = 2;
  public static final int INDEX_w1 = 25;
  public static final int INDEX_w2 = 23;
  public static final int INDEX_w5 = 0;
  public static final int INDEX_w7 = 2;
  public static final int INDEX_w8 = 38;
  public static final int INDEX_x = 1;
  public static final int INDEX_x0 = 3;
  public static final int INDEX_x1 = 26;
  public static final int INDEX_x4 = 1;
  public static final int INDEX_x5 = 1;
  public static final int INDEX_x7 = 3;
  public static final int INDEX_x8 = 39;
  public static final int INDEX_y = 2;
  public static final int INDEX_y0 = 4;
  public static final int INDEX_y1 = 27;
  public static final int INDEX_y2 = 0;
  public static final int INDEX_y4 = 2;
  public static final int INDEX_y5 = 2;
  public static final int INDEX_y7 = 4;
  public static final int INDEX_y8 = 40;
  public static final int INDEX_z0 = 5;
  public static final int INDEX_z1 = 28;
  public static final int INDEX_z2 = 1;
  public static final int INDEX_z4 = 3;
  public static final int INDEX_z5 = 3;
  public static final int INDEX_z6 = 0;
  public static final int INDEX_z7 = 5;
  /**
   * The last INDEX_ constant. The ATTRS_ arrays follow. Their entries fall into two size bands,
   * values near 16.8 million and values above 2.13 billion, and all are below Integer.MAX_VALUE,
   * 2147483647, so they fit in an int.
   */
  public static final int INDEX_z8 = 41;

  /**
   * ATTRS_a has 29 entries in ascending order, so its valid positions are 0 to 28. Element 0 is
   * 2130903119, element 28 is 2130904335, and ATTRS_a[29] throws. Because the order is ascending,
   * Arrays.binarySearch can find an entry here. Positions 3 to 8 hold the consecutive values
   * 2130903428 to 2130903433, which also appear in ATTRS_i9.
   */
  public static final int[] ATTRS_a = new int[] {2130903119, 2130903126, 2130903127, 2130903428, 2130903429, 2130903430, 2130903431, 2130903432, 2130903433, 2130903506, 2130903525, 2130903526, 2130903558, 2130903676, 2130903684, 2130903690, 2130903691, 2130903695, 2130903715, 2130903738, 2130903863, 2130903996, 2130904046, 2130904053, 2130904054, 2130904181, 2130904185, 2130904321, 2130904335};
  /**
   * Has a single element, so 0 is its only valid index. The same value is the first entry of
   * ATTRS_B3, ATTRS_H2 and ATTRS_N5.
   */
  public static final int[] ATTRS_b = new int[] {16842931};
  /**
   * Has one element. Its value also starts ATTRS_T0 and appears inside ATTRS_C2, ATTRS_F2 and
   * ATTRS_j9.
   */
  public static final int[] ATTRS_c = new int[] {16843071};
  /**
   * Zero-length array: any index throws ArrayIndexOutOfBoundsException, and a loop over it runs no
   * iterations. ATTRS_z is also empty but is a different object, so comparing the two with ==
   * gives false.
   */
  public static final int[] ATTRS_d = new int[] {};
  /**
   * Six entries. Its first two values equal the first two of ATTRS_a, and its last two equal the
   * last two of ATTRS_a.
   */
  public static final int[] ATTRS_e = new int[] {2130903119, 2130903126, 2130903333, 2130903676, 2130904185, 2130904335};
  public static final int[] ATTRS_f = new int[] {2130903585, 2130903722};
  /**
   * Eight entries in ascending order. One value near 16.8 million comes first, then seven above
   * 2.13 billion. Every mixed array checked here puts its smaller band before its larger band.
   */
  public static final int[] ATTRS_g = new int[] {16842994, 2130903247, 2130903250, 2130903852, 2130903853, 2130903992, 2130904124, 2130904132};
  /**
   * Holds exactly the same six values as ATTRS_L6 but is a separate array. h == L6 is false while
   * Arrays.equals(h, L6) is true, and a write to one's elements does not change the other.
   */
  public static final int[] ATTRS_h = new int[] {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
  /**
   * Its value 16843161 sits at position 1 here, but it is ATTRS_j[0] and the only element of
   * ATTRS_M6. A value's position depends on the array it is in, so an index cannot be reused
   * across arrays.
   */
  public static final int[] ATTRS_i = new int[] {16842960, 16843161};
  public static final int[] ATTRS_j = new int[] {16843161, 16843849, 16843850, 16843851};
  /**
   * Nine entries: three in the lower band, then six in the upper band. Position 3 holds
   * 2130903558, a value that recurs in many arrays below, among them ATTRS_K2, ATTRS_L2 and
   * ATTRS_P2.
   */
  public static final int[] ATTRS_k = new int[] {16842964, 16843919, 16844096, 2130903558, 2130903586, 2130903841, 2130903842, 2130903843, 2130904171};
  public static final int[] ATTRS_u = new int[] {2130904162, 2130904163, 2130904167, 2130904168};
  /**
   * Three consecutive values, 2130903837 to 2130903839. Element k is 2130903837 + k for k from 0
   * to 2.
   */
  public static final int[] ATTRS_v = new int[] {2130903837, 2130903838, 2130903839};
  public static final int[] ATTRS_z = new int[] {};
  /**
   * Four entries. The three upper-band values sit at positions 1 to 3.
   */
  public static final int[] ATTRS_A = new int[] {16843033, 2130904151, 2130904318, 2130904319};
  public static final int[] ATTRS_B = new int[] {16843074, 2130904312, 2130904313, 2130904314};
  /**
   * Seven entries, all in the lower band. The first, 16842804, also begins ATTRS_D, ATTRS_X0,
   * ATTRS_c6, ATTRS_d6, ATTRS_q5, ATTRS_e9 and ATTRS_j9.
   */
  public static final int[] ATTRS_C = new int[] {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
  /**
   * ATTRS_D has 22 entries, valid positions 0 to 21. Its last four values, 2130903654, 2130903663,
   * 2130904227 and 2130904282, are also the last four of ATTRS_t7.
   */
  public static final int[] ATTRS_D = new int[] {16842804, 2130903112, 2130903113, 2130903114, 2130903115, 2130903116, 2130903538, 2130903539, 2130903540, 2130903541, 2130903543, 2130903544, 2130903545, 2130903546, 2130903562, 2130903618, 2130903654, 2130903663, 2130903766, 2130903845, 2130904227, 2130904282};
  /**
   * The array with 127 entries, so valid positions are 0 to 126. Two lower-band values come first,
   * then 125 upper-band values, all ascending. Position 2 starts a run from 2130903042 to
   * 2130903054 that fills positions 2 to 14.
   */
  public static final int[] ATTRS_E = new int[] {16842839, 16842926, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903053, 2130903054, 2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072, 2130903073, 2130903074, 2130903079, 2130903085, 2130903086, 2130903087, 2130903088, 2130903110, 2130903168, 2130903239, 2130903240, 2130903241, 2130903242, 2130903243, 2130903252, 2130903253, 2130903280, 2130903291, 2130903346, 2130903348, 2130903349, 2130903351, 2130903352, 2130903353, 2130903356, 2130903381, 2130903383, 2130903411, 2130903443, 2130903522, 2130903523, 2130903524, 2130903528, 2130903533, 2130903551, 2130903552, 2130903555, 2130903556, 2130903557, 2130903690, 2130903708, 2130903848, 2130903849, 2130903850, 2130903851, 2130903854, 2130903855, 2130903856, 2130903857, 2130903858, 2130903859, 2130903860, 2130903861, 2130903862, 2130904023, 2130904024, 2130904025, 2130904045, 2130904047, 2130904061, 2130904063, 2130904064, 2130904065, 2130904091, 2130904092, 2130904093, 2130904094, 2130904143, 2130904144, 2130904192, 2130904250, 2130904252, 2130904253, 2130904254, 2130904256, 2130904257, 2130904258, 2130904259, 2130904270, 2130904271, 2130904338, 2130904339, 2130904341, 2130904342, 2130904380, 2130904394, 2130904395, 2130904396, 2130904397, 2130904398, 2130904399, 2130904400, 2130904401, 2130904402, 2130904403};
  /**
   * Twenty-seven entries. The consecutive values 2130903136 to 2130903146 fill positions 7 to 17,
   * so for k in that range element k is 2130903129 + k. Worked example: ATTRS_F[10] is 2130903139.
   */
  public static final int[] ATTRS_F = new int[] {2130903108, 2130903120, 2130903130, 2130903131, 2130903132, 2130903133, 2130903134, 2130903136, 2130903137, 2130903138, 2130903139, 2130903140, 2130903141, 2130903142, 2130903143, 2130903144, 2130903145, 2130903146, 2130903692, 2130903693, 2130903765, 2130903923, 2130903927, 2130904002, 2130904004, 2130904378, 2130904379};
  public static final int[] ATTRS_h0 = new int[] {16843065, 2130903681, 2130903716, 2130903721, 2130903936, 2130904115, 2130904117, 2130904350, 2130904353, 2130904360};
  /**
   * Seventeen entries. The run 2130903604 to 2130903610 fills positions 3 to 9.
   */
  public static final int[] ATTRS_r0 = new int[] {2130903083, 2130903128, 2130903558, 2130903604, 2130903605, 2130903606, 2130903607, 2130903608, 2130903609, 2130903610, 2130903685, 2130903932, 2130903995, 2130904015, 2130904017, 2130904018, 2130904075};
  public static final int[] ATTRS_s0 = new int[] {16843072, 2130903418, 2130903732, 2130904098, 2130904106};
  /**
   * Twenty-four entries, three in the lower band and then 21 in the upper band. It contains seven
   * of the eight values of ATTRS_t3 but not 2130904020.
   */
  public static final int[] ATTRS_t0 = new int[] {16843039, 16843040, 16843840, 2130903128, 2130903153, 2130903154, 2130903155, 2130903156, 2130903157, 2130903159, 2130903160, 2130903161, 2130903162, 2130903670, 2130903868, 2130903869, 2130903870, 2130904015, 2130904017, 2130904018, 2130904022, 2130904098, 2130904106, 2130904114};
  public static final int[] ATTRS_R0 = new int[] {2130903093};
  public static final int[] ATTRS_S0 = new int[] {2130904060, 2130904113};
  public static final int[] ATTRS_T0 = new int[] {16843071, 16843072, 2130903256, 2130903257, 2130903258, 2130903260, 2130903261, 2130903262, 2130903434, 2130903435, 2130903437, 2130903438, 2130903440};
  /**
   * Eleven consecutive values, so element k is 2130903264 + k for k from 0 to 10. Worked example:
   * ATTRS_U0[4] is 2130903268.
   */
  public static final int[] ATTRS_U0 = new int[] {2130903264, 2130903265, 2130903266, 2130903267, 2130903268, 2130903269, 2130903270, 2130903271, 2130903272, 2130903273, 2130903274};
  public static final int[] ATTRS_W0 = new int[] {16843016, 2130903277, 2130903278, 2130903279};
  /**
   * Forty-two entries: seven in the lower band followed by 35 in the upper band. The run
   * 2130903326 to 2130903332 fills seven consecutive positions near the middle.
   */
  public static final int[] ATTRS_X0 = new int[] {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903283, 2130903284, 2130903288, 2130903289, 2130903292, 2130903293, 2130903294, 2130903296, 2130903297, 2130903298, 2130903299, 2130903300, 2130903301, 2130903302, 2130903307, 2130903308, 2130903309, 2130903311, 2130903326, 2130903327, 2130903328, 2130903329, 2130903330, 2130903331, 2130903332, 2130903574, 2130903682, 2130903696, 2130903700, 2130904077, 2130904098, 2130904106, 2130904120, 2130904272, 2130904287};
  public static final int[] ATTRS_M1 = new int[] {2130903282, 2130903303, 2130903304, 2130903305, 2130904095, 2130904133, 2130904134};
  public static final int[] ATTRS_N1 = new int[] {2130903717, 2130903719, 2130903720};
  public static final int[] ATTRS_R1 = new int[] {2130903322, 2130903325};
  public static final int[] ATTRS_U1 = new int[] {2130903323, 2130903901, 2130904096};
  /**
   * Twenty-four entries, all in the upper band. The run 2130903588 to 2130903595 fills positions 4
   * to 11.
   */
  public static final int[] ATTRS_Y1 = new int[] {2130903337, 2130903338, 2130903339, 2130903441, 2130903588, 2130903589, 2130903590, 2130903591, 2130903592, 2130903593, 2130903594, 2130903595, 2130903603, 2130903665, 2130903926, 2130904085, 2130904087, 2130904172, 2130904321, 2130904323, 2130904324, 2130904331, 2130904334, 2130904337};
  public static final int[] ATTRS_x2 = new int[] {2130903775, 2130903776};
  public static final int[] ATTRS_A2 = new int[] {16843173, 16843551, 16844359, 2130903094, 2130903761};
  public static final int[] ATTRS_B2 = new int[] {16843015, 2130903244, 2130903254, 2130903255};
  /**
   * One hundred twenty-four entries, the first 27 in the lower band. The upper band includes an
   * unbroken run of 46 values from 2130903777 to 2130903822, followed directly by 2130903824.
   */
  public static final int[] ATTRS_C2 = new int[] {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903097, 2130903100, 2130903148, 2130903149, 2130903150, 2130903276, 2130903423, 2130903424, 2130903537, 2130903634, 2130903635, 2130903636, 2130903637, 2130903638, 2130903639, 2130903640, 2130903641, 2130903642, 2130903643, 2130903644, 2130903645, 2130903646, 2130903648, 2130903649, 2130903650, 2130903651, 2130903652, 2130903672, 2130903777, 2130903778, 2130903779, 2130903780, 2130903781, 2130903782, 2130903783, 2130903784, 2130903785, 2130903786, 2130903787, 2130903788, 2130903789, 2130903790, 2130903791, 2130903792, 2130903793, 2130903794, 2130903795, 2130903796, 2130903797, 2130903798, 2130903799, 2130903800, 2130903801, 2130903802, 2130903803, 2130903804, 2130903805, 2130903806, 2130903807, 2130903808, 2130903809, 2130903810, 2130903811, 2130903812, 2130903813, 2130903814, 2130903815, 2130903816, 2130903817, 2130903818, 2130903819, 2130903820, 2130903821, 2130903822, 2130903824, 2130903825, 2130903826, 2130903827, 2130903828, 2130903829, 2130903830, 2130903831, 2130903832, 2130903835, 2130903840, 2130903986, 2130903987, 2130904031, 2130904038, 2130904043, 2130904055, 2130904056, 2130904057, 2130904363, 2130904365, 2130904367, 2130904385};
  /**
   * Shares most of its values with ATTRS_C2 but not their positions. C2[1] is 16842960 while D2[1]
   * is 16842965, so an index chosen for one of these arrays does not fit the other.
   */
  public static final int[] ATTRS_D2 = new int[] {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130903148, 2130903149, 2130903150, 2130903276, 2130903315, 2130903316, 2130903317, 2130903318, 2130903319, 2130903420, 2130903423, 2130903424, 2130903634, 2130903635, 2130903636, 2130903637, 2130903638, 2130903639, 2130903640, 2130903641, 2130903642, 2130903643, 2130903644, 2130903645, 2130903646, 2130903648, 2130903649, 2130903650, 2130903651, 2130903652, 2130903672, 2130903769, 2130903777, 2130903778, 2130903779, 2130903780, 2130903781, 2130903782, 2130903783, 2130903784, 2130903785, 2130903786, 2130903787, 2130903788, 2130903789, 2130903790, 2130903791, 2130903792, 2130903793, 2130903794, 2130903795, 2130903796, 2130903797, 2130903798, 2130903799, 2130903800, 2130903801, 2130903802, 2130903803, 2130903804, 2130903805, 2130903806, 2130903807, 2130903808, 2130903809, 2130903810, 2130903811, 2130903812, 2130903813, 2130903814, 2130903815, 2130903816, 2130903817, 2130903818, 2130903819, 2130903820, 2130903821, 2130903822, 2130903824, 2130903825, 2130903826, 2130903827, 2130903828, 2130903829, 2130903830, 2130903831, 2130903832, 2130903835, 2130903836, 2130903840};
  public static final int[] ATTRS_E2 = new int[] {2130903426, 2130904042};
  /**
   * Close to ATTRS_C2 but not the same. It adds 16843189, 16843190, 2130903419 and 2130903521. Its
   * run from 2130903777 has no 2130903795 or 2130903818, so positions in that stretch cannot be
   * found by adding an offset.
   */
  public static final int[] ATTRS_F2 = new int[] {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903097, 2130903100, 2130903148, 2130903149, 2130903150, 2130903276, 2130903419, 2130903423, 2130903424, 2130903521, 2130903537, 2130903634, 2130903635, 2130903636, 2130903637, 2130903638, 2130903639, 2130903640, 2130903641, 2130903642, 2130903643, 2130903644, 2130903645, 2130903646, 2130903648, 2130903649, 2130903650, 2130903651, 2130903652, 2130903672, 2130903777, 2130903778, 2130903779, 2130903780, 2130903781, 2130903782, 2130903783, 2130903784, 2130903785, 2130903786, 2130903787, 2130903788, 2130903789, 2130903790, 2130903791, 2130903792, 2130903793, 2130903794, 2130903796, 2130903797, 2130903798, 2130903799, 2130903800, 2130903801, 2130903802, 2130903803, 2130903804, 2130903805, 2130903806, 2130903807, 2130903808, 2130903809, 2130903810, 2130903811, 2130903812, 2130903813, 2130903814, 2130903815, 2130903816, 2130903817, 2130903819, 2130903820, 2130903821, 2130903822, 2130903824, 2130903825, 2130903826, 2130903827, 2130903828, 2130903829, 2130903830, 2130903831, 2130903832, 2130903835, 2130903840, 2130903986, 2130903987, 2130904031, 2130904038, 2130904043, 2130904057, 2130904365, 2130904367};
  public static final int[] ATTRS_G2 = new int[] {2130903760, 2130904170};
  public static final int[] ATTRS_H2 = new int[] {16842931, 2130903772, 2130903773, 2130903774, 2130903823, 2130903833, 2130903834};
  /**
   * Eleven entries. The run 2130903500 to 2130903509 has no 2130903506, and that value appears in
   * ATTRS_a instead.
   */
  public static final int[] ATTRS_I2 = new int[] {2130903107, 2130903500, 2130903501, 2130903502, 2130903503, 2130903504, 2130903505, 2130903507, 2130903508, 2130903509, 2130903934};
  public static final int[] ATTRS_J2 = new int[] {2130903105, 2130903106, 2130903147, 2130903345, 2130903542, 2130903669, 2130904142, 2130904293};
  /**
   * Single element 2130903558, the same value found in ATTRS_a, ATTRS_k, ATTRS_r0 and other
   * arrays. 0 is the only valid index.
   */
  public static final int[] ATTRS_K2 = new int[] {2130903558};
  public static final int[] ATTRS_L2 = new int[] {2130903336, 2130903558, 2130903596, 2130903597, 2130903682, 2130904120, 2130904125};
  public static final int[] ATTRS_M2 = new int[] {2130903151, 2130903152};
  public static final int[] ATTRS_P2 = new int[] {16842766, 2130903128, 2130903129, 2130903167, 2130903558, 2130903574, 2130903611, 2130903612, 2130903682, 2130903694, 2130903925, 2130904052, 2130904077, 2130904098, 2130904106, 2130904120, 2130904374};
  /**
   * Its only element equals ATTRS_M2[0].
   */
  public static final int[] ATTRS_f3 = new int[] {2130903151};
  public static final int[] ATTRS_h3 = new int[] {2130903749, 2130903846};
  /**
   * Seven consecutive values, 2130903655 to 2130903661. ATTRS_j3 holds the neighbouring values
   * 2130903653 and 2130903662 to 2130903664 but none from this run.
   */
  public static final int[] ATTRS_i3 = new int[] {2130903655, 2130903656, 2130903657, 2130903658, 2130903659, 2130903660, 2130903661};
  public static final int[] ATTRS_j3 = new int[] {16844082, 16844083, 16844095, 16844143, 16844144, 2130903653, 2130903662, 2130903663, 2130903664, 2130904372};
  public static final int[] ATTRS_k3 = new int[] {16843017, 16843264, 2130903667};
  /**
   * ATTRS_p3 is this array without its middle entry. So 16842961 is o3[2] but p3[1]: removing an
   * entry shifts every later position down by one.
   */
  public static final int[] ATTRS_o3 = new int[] {16842755, 16842960, 16842961};
  public static final int[] ATTRS_p3 = new int[] {16842755, 16842961};
  /**
   * Twelve entries, all in the lower band.
   */
  public static final int[] ATTRS_q3 = new int[] {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
  public static final int[] ATTRS_r3 = new int[] {16843173, 16844052};
  public static final int[] ATTRS_s3 = new int[] {2130903096, 2130903163, 2130903186, 2130903442, 2130903495, 2130903709, 2130903710, 2130903711, 2130903712, 2130904013, 2130904079, 2130904080, 2130904081, 2130904387};
  /**
   * Eight entries. Seven of them also appear in ATTRS_t0.
   */
  public static final int[] ATTRS_t3 = new int[] {2130903868, 2130903869, 2130903870, 2130904015, 2130904017, 2130904018, 2130904020, 2130904022};
  public static final int[] ATTRS_u3 = new int[] {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903499, 2130903668, 2130903986, 2130903988, 2130904363, 2130904365, 2130904367};
  /**
   * ATTRS_v3 and ATTRS_x3 both have 21 entries and agree at positions 0 to 15. They differ from
   * position 16 on: v3[16] is 2130904389 while x3[16] is 2130904388, and each then counts up by
   * one.
   */
  public static final int[] ATTRS_v3 = new int[] {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903499, 2130903668, 2130903986, 2130903988, 2130904365, 2130904367, 2130904389, 2130904390, 2130904391, 2130904392, 2130904393};
  public static final int[] ATTRS_w3 = new int[] {2130903499, 2130903537, 2130903668, 2130903758, 2130903988, 2130904031, 2130904033, 2130904034, 2130904035, 2130904036, 2130904135, 2130904365};
  public static final int[] ATTRS_x3 = new int[] {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903499, 2130903668, 2130903986, 2130903988, 2130904365, 2130904367, 2130904388, 2130904389, 2130904390, 2130904391, 2130904392};
  public static final int[] ATTRS_y3 = new int[] {2130903668, 2130903988, 2130903989, 2130903990, 2130904005, 2130904007, 2130904008, 2130904369, 2130904370, 2130904371, 2130904382, 2130904383, 2130904384};
  /**
   * Seventy-six entries: nine in the lower band, then 67 in the upper band. The run from
   * 2130903777 moves straight from 2130903810 to 2130903812.
   */
  public static final int[] ATTRS_z3 = new int[] {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130903148, 2130903149, 2130903150, 2130903276, 2130903423, 2130903424, 2130903672, 2130903777, 2130903778, 2130903779, 2130903780, 2130903781, 2130903782, 2130903783, 2130903784, 2130903785, 2130903786, 2130903787, 2130903788, 2130903789, 2130903790, 2130903791, 2130903792, 2130903793, 2130903794, 2130903795, 2130903796, 2130903797, 2130903798, 2130903799, 2130903800, 2130903801, 2130903802, 2130903803, 2130903804, 2130903805, 2130903806, 2130903807, 2130903808, 2130903809, 2130903810, 2130903812, 2130903813, 2130903814, 2130903815, 2130903816, 2130903817, 2130903818, 2130903819, 2130903820, 2130903821, 2130903822, 2130903824, 2130903825, 2130903826, 2130903827, 2130903828, 2130903829, 2130903830, 2130903831, 2130903832, 2130903835, 2130903840, 2130903924, 2130903929, 2130903935, 2130903939};
  public static final int[] ATTRS_A3 = new int[] {16842927, 16842948, 16843046, 16843047, 16843048, 2130903526, 2130903531, 2130903930, 2130904118};
  public static final int[] ATTRS_B3 = new int[] {16842931, 16842996, 16842997, 16843137};
  public static final int[] ATTRS_C3 = new int[] {2130903714, 2130903718, 2130904359};
  public static final int[] ATTRS_G3 = new int[] {16843436, 16843437};
  public static final int[] ATTRS_H3 = new int[] {2130903121, 2130903122, 2130903123, 2130903124, 2130903128};
  public static final int[] ATTRS_N3 = new int[] {2130903873, 2130903874, 2130903875, 2130903876, 2130903877, 2130903878};
  public static final int[] ATTRS_O3 = new int[] {16843296, 16843916, 2130903550, 2130904128, 2130904129, 2130904130, 2130904131};
  public static final int[] ATTRS_W3 = new int[] {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903128, 2130903129, 2130903451, 2130903558, 2130903695, 2130903697, 2130903698, 2130903699, 2130903701, 2130903702, 2130904077, 2130904098, 2130904106, 2130904173, 2130904174, 2130904336};
  public static final int[] ATTRS_r4 = new int[] {16842766, 2130903281, 2130904095, 2130904134};
  public static final int[] ATTRS_w4 = new int[] {16843277, 2130903128, 2130903510, 2130903511, 2130903512, 2130903513, 2130904001, 2130904062, 2130904404, 2130904405, 2130904406};
  public static final int[] ATTRS_G4 = new int[] {16843191, 16843192, 16843193, 16843194, 2130903730, 2130903742, 2130903743, 2130903750, 2130903751, 2130903756};
  public static final int[] ATTRS_R4 = new int[] {16843237, 2130903259, 2130903283, 2130903285, 2130903286, 2130903287, 2130903288, 2130904077, 2130904098, 2130904106, 2130904164, 2130904173, 2130904174};
  /**
   * Eleven entries. The two values of ATTRS_f5 sit here at positions 5 and 10, and the first two
   * entries equal the first two of ATTRS_B2.
   */
  public static final int[] ATTRS_S4 = new int[] {16843015, 2130903244, 2130903246, 2130903248, 2130903249, 2130903254, 2130903275, 2130903290, 2130903575, 2130903582, 2130904376};
  public static final int[] ATTRS_d5 = new int[] {2130904165, 2130904166};
  public static final int[] ATTRS_e5 = new int[] {2130903527, 2130903529, 2130903530, 2130903532, 2130903767};
  public static final int[] ATTRS_f5 = new int[] {2130903254, 2130904376};
  /**
   * The pair 2130904098 and 2130904106 also occurs side by side in ATTRS_s0, ATTRS_t0, ATTRS_X0,
   * ATTRS_P2, ATTRS_W3, ATTRS_R4, ATTRS_N5, ATTRS_p6 and others, each time at different positions.
   */
  public static final int[] ATTRS_i5 = new int[] {2130904098, 2130904106};
  public static final int[] ATTRS_l5 = new int[] {2130904297, 2130904298, 2130904299, 2130904300, 2130904354, 2130904355, 2130904356};
  /**
   * ATTRS_m5 and ATTRS_q5 differ only at position 0. Elements 1 and 2 are the same in both.
   */
  public static final int[] ATTRS_m5 = new int[] {16843958, 16844159, 2130903845};
  public static final int[] ATTRS_q5 = new int[] {16842804, 16844159, 2130903845};
  public static final int[] ATTRS_u5 = new int[] {2130903128, 2130903324, 2130903759};
  public static final int[] ATTRS_v5 = new int[] {2130903864, 2130903866, 2130903995, 2130904182, 2130904322};
  /**
   * Six entries. The first five also appear in ATTRS_C5, but the last, 16843232, does not.
   */
  public static final int[] ATTRS_B5 = new int[] {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
  public static final int[] ATTRS_C5 = new int[] {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130903055, 2130903075, 2130903077, 2130903095, 2130903427, 2130903701, 2130903702, 2130904003, 2130904116, 2130904344};
  public static final int[] ATTRS_D5 = new int[] {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130904051, 2130904175};
  /**
   * Six consecutive values: element k is 2130903940 + k for k from 0 to 5.
   */
  public static final int[] ATTRS_E5 = new int[] {2130903940, 2130903941, 2130903942, 2130903943, 2130903944, 2130903945};
  public static final int[] ATTRS_F5 = new int[] {2130903097, 2130903100, 2130903537, 2130903985, 2130903987, 2130904031, 2130904055, 2130904056, 2130904057, 2130904365};
  public static final int[] ATTRS_G5 = new int[] {2130904006, 2130904009};
  public static final int[] ATTRS_H5 = new int[] {2130903103, 2130903496, 2130903769, 2130903946, 2130903986, 2130904121};
  public static final int[] ATTRS_I5 = new int[] {2130903514, 2130903770};
  public static final int[] ATTRS_J5 = new int[] {2130904224, 2130904225, 2130904226};
  /**
   * Five entries. 16843173 sits here at position 2, while it is element 0 of both ATTRS_A2 and
   * ATTRS_r3.
   */
  public static final int[] ATTRS_K5 = new int[] {16843093, 16843097, 16843173, 2130903867, 2130904098};
  /**
   * Sixteen entries, all in the upper band and ascending.
   */
  public static final int[] ATTRS_L5 = new int[] {2130903078, 2130903128, 2130903558, 2130903728, 2130903729, 2130903734, 2130903735, 2130903739, 2130903740, 2130903741, 2130903753, 2130903754, 2130903755, 2130903756, 2130903764, 2130903931};
  public static final int[] ATTRS_M5 = new int[] {2130903675, 2130903737, 2130903933, 2130904015, 2130904020, 2130904022, 2130904098, 2130904106};
  /**
   * Thirty-six entries. Four lower-band values come first, and the run 2130903741 to 2130903748
   * fills positions 16 to 23.
   */
  public static final int[] ATTRS_N5 = new int[] {16842931, 16842964, 16842973, 16843039, 2130903170, 2130903529, 2130903530, 2130903548, 2130903558, 2130903675, 2130903729, 2130903731, 2130903733, 2130903734, 2130903735, 2130903736, 2130903741, 2130903742, 2130903743, 2130903744, 2130903745, 2130903746, 2130903747, 2130903748, 2130903752, 2130903754, 2130903756, 2130903757, 2130903931, 2130904098, 2130904106, 2130904176, 2130904177, 2130904178, 2130904179, 2130904345};
  public static final int[] ATTRS_O5 = new int[] {2130903321, 2130904223};
  /**
   * Nineteen entries. The run 2130904146 to 2130904150 fills positions 11 to 15.
   */
  public static final int[] ATTRS_P5 = new int[] {2130903109, 2130903534, 2130903535, 2130903536, 2130903844, 2130903920, 2130903928, 2130903991, 2130903999, 2130904011, 2130904078, 2130904146, 2130904147, 2130904148, 2130904149, 2130904150, 2130904346, 2130904347, 2130904348};
  public static final int[] ATTRS_Q5 = new int[] {16843126, 16843465, 2130904012};
  public static final int[] ATTRS_R5 = new int[] {2130904161};
  public static final int[] ATTRS_S5 = new int[] {16842972, 16843551, 2130903811, 2130903986, 2130904385};
  public static final int[] ATTRS_T5 = new int[] {2130903901};
  public static final int[] ATTRS_V5 = new int[] {2130903937, 2130904377};
  public static final int[] ATTRS_W5 = new int[] {2130904014, 2130904021};
  public static final int[] ATTRS_X5 = new int[] {16842948, 16842987, 16842993, 2130903613, 2130903614, 2130903615, 2130903616, 2130903617, 2130903771, 2130904076, 2130904141, 2130904152};
  public static final int[] ATTRS_Z5 = new int[] {2130903723};
  public static final int[] ATTRS_a6 = new int[] {2130903158};
  public static final int[] ATTRS_c6 = new int[] {16842804, 16843087, 16843088, 2130903128, 2130903515, 2130903517, 2130903558, 2130903666, 2130903683, 2130903995, 2130904173, 2130904174, 2130904320};
  public static final int[] ATTRS_d6 = new int[] {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130903098, 2130903099, 2130903111, 2130903118, 2130903128, 2130903326, 2130903417, 2130903516, 2130903671, 2130903675, 2130903683, 2130903703, 2130903768, 2130904058, 2130904059, 2130904088, 2130904089, 2130904090, 2130904180, 2130904189, 2130904375, 2130904386};
  /**
   * Ten entries spanning 2130903446 to 2130903456 without 2130903451, which appears in ATTRS_W3.
   * Element k is 2130903446 + k for k below 5 and 2130903447 + k from 5 on. Worked example: e6[7]
   * is 2130903454.
   */
  public static final int[] ATTRS_e6 = new int[] {2130903446, 2130903447, 2130903448, 2130903449, 2130903450, 2130903452, 2130903453, 2130903454, 2130903455, 2130903456};
  /**
   * Eleven entries. The first seven, 2130903434 to 2130903440, are consecutive. ATTRS_T0 holds
   * five of those seven and skips 2130903436 and 2130903439.
   */
  public static final int[] ATTRS_p6 = new int[] {2130903434, 2130903435, 2130903436, 2130903437, 2130903438, 2130903439, 2130903440, 2130904098, 2130904106, 2130904173, 2130904174};
  public static final int[] ATTRS_q6 = new int[] {16843039, 16843040, 16843840, 2130903128, 2130903153, 2130903445, 2130904098, 2130904106};
  /**
   * Thirty entries: five in the lower band, then 25 in the upper band.
   */
  public static final int[] ATTRS_w6 = new int[] {16842766, 16842788, 16843078, 16843486, 16843487, 2130903673, 2130903674, 2130903762, 2130903763, 2130903938, 2130904294, 2130904295, 2130904296, 2130904301, 2130904302, 2130904303, 2130904307, 2130904308, 2130904309, 2130904310, 2130904311, 2130904315, 2130904316, 2130904317, 2130904350, 2130904351, 2130904352, 2130904357, 2130904358, 2130904359};
  public static final int[] ATTRS_x6 = new int[] {2130904137, 2130904138, 2130904139};
  public static final int[] ATTRS_y6 = new int[] {16843039, 2130903076, 2130903101, 2130903125, 2130903128, 2130903129, 2130903558, 2130903921, 2130904098, 2130904106};
  public static final int[] ATTRS_J6 = new int[] {16842930, 16843126, 16843131, 16843362, 2130904046};
  /**
   * Its element 1, 2130903425, is element 0 of ATTRS_m9.
   */
  public static final int[] ATTRS_K6 = new int[] {16842960, 2130903425};
  public static final int[] ATTRS_L6 = new int[] {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
  public static final int[] ATTRS_M6 = new int[] {16843161};
  public static final int[] ATTRS_N6 = new int[] {2130903518};
  public static final int[] ATTRS_O6 = new int[] {16843044, 16843045, 16843074, 2130904123, 2130904145, 2130904190, 2130904191, 2130904193, 2130904304, 2130904305, 2130904306, 2130904349, 2130904361, 2130904362};
  public static final int[] ATTRS_P6 = new int[] {2130904376};
  public static final int[] ATTRS_Q6 = new int[] {16842754, 16842994, 16843087};
  /**
   * Twenty-seven entries between 2130904194 and 2130904222, without 2130904216 and 2130904219.
   * Element k equals 2130904194 + k only for k from 0 to 21. Worked example: R6[22] is 2130904217,
   * not 2130904216.
   */
  public static final int[] ATTRS_R6 = new int[] {2130904194, 2130904195, 2130904196, 2130904197, 2130904198, 2130904199, 2130904200, 2130904201, 2130904202, 2130904203, 2130904204, 2130904205, 2130904206, 2130904207, 2130904208, 2130904209, 2130904210, 2130904211, 2130904212, 2130904213, 2130904214, 2130904215, 2130904217, 2130904218, 2130904220, 2130904221, 2130904222};
  /**
   * Sixteen entries, twelve of them in the lower band.
   */
  public static final int[] ATTRS_t7 = new int[] {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903654, 2130903663, 2130904227, 2130904282};
  public static final int[] ATTRS_H7 = new int[] {2130904277};
  /**
   * Seventy-four entries, valid positions 0 to 73. Seven lower-band values come first, then the
   * run 2130903175 to 2130903185 fills positions 7 to 17.
   */
  public static final int[] ATTRS_J7 = new int[] {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130903175, 2130903176, 2130903177, 2130903178, 2130903179, 2130903180, 2130903181, 2130903182, 2130903183, 2130903184, 2130903185, 2130903457, 2130903458, 2130903459, 2130903460, 2130903461, 2130903462, 2130903497, 2130903498, 2130903564, 2130903565, 2130903566, 2130903567, 2130903568, 2130903569, 2130903570, 2130903571, 2130903576, 2130903577, 2130903578, 2130903579, 2130903580, 2130903581, 2130903583, 2130903584, 2130903587, 2130903677, 2130903678, 2130903679, 2130903680, 2130903686, 2130903687, 2130903688, 2130903689, 2130904026, 2130904027, 2130904028, 2130904029, 2130904030, 2130904039, 2130904040, 2130904041, 2130904048, 2130904049, 2130904050, 2130904098, 2130904106, 2130904154, 2130904155, 2130904156, 2130904157, 2130904158, 2130904159, 2130904160, 2130904186, 2130904187, 2130904188};
  public static final int[] ATTRS_e9 = new int[] {16842804, 2130903572, 2130903573};
  /**
   * Thirty entries. The run 2130904325 to 2130904330 fills positions 22 to 27.
   */
  public static final int[] ATTRS_i9 = new int[] {16842927, 16843072, 2130903245, 2130903334, 2130903335, 2130903428, 2130903429, 2130903430, 2130903431, 2130903432, 2130903433, 2130903863, 2130903865, 2130903922, 2130903931, 2130903993, 2130903994, 2130904046, 2130904181, 2130904183, 2130904184, 2130904321, 2130904325, 2130904326, 2130904327, 2130904328, 2130904329, 2130904330, 2130904332, 2130904333};
  public static final int[] ATTRS_j9 = new int[] {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130903128, 2130904119};
  public static final int[] ATTRS_k9 = new int[] {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130904363};
  /**
   * Eleven entries: one lower-band value at position 0, then ten upper-band values.
   */
  public static final int[] ATTRS_l9 = new int[] {16842960, 2130903117, 2130903421, 2130903422, 2130903553, 2130903770, 2130903983, 2130904031, 2130904153, 2130904364, 2130904366};
  /**
   * Five entries. Positions 1 to 4 are the consecutive values 2130904071 to 2130904074.
   */
  public static final int[] ATTRS_m9 = new int[] {2130903425, 2130904071, 2130904072, 2130904073, 2130904074};
  public static final int[] ATTRS_n9 = new int[] {16842752, 16842970, 2130904016, 2130904019, 2130904292};
  public static final int[] ATTRS_o9 = new int[] {16842964, 2130903128, 2130903129};
  /**
   * Single element 16842948, which is also the first entry of ATTRS_C2, ATTRS_D2, ATTRS_F2 and
   * ATTRS_z3.
   */
  public static final int[] ATTRS_p9 = new int[] {16842948};
  /**
   * Three lower-band entries. Element 0 equals ATTRS_i[0], and elements 1 and 2 are consecutive
   * values.
   */
  public static final int[] ATTRS_q9 = new int[] {16842960, 16842994, 16842995};
}
