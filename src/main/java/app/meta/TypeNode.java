/*
 * Describes a node with a target class, a parent node and TypeMember children.
 */
package app.meta;

import types.TypeMember;

public interface TypeNode {

    Class<?> getTargetType();

    TypeNode getParent();

    TypeMember[] getChildren();
}
