package types;

/** A member listed under a type node. */
public interface TypeMember {
}
