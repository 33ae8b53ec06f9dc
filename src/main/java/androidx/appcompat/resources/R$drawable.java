/*
 * Holds the int identifier of one drawable resource as a constant.
 */
package androidx.appcompat.resources;

public final class R$drawable {
  public static final int abc_vector_test = 2131165568;

  private R$drawable() {}
}
