/*
 * Building a SymbolTable creates a map from '=', '>' and '<' to token objects, plus an empty list.
 * The token classes have no fields or behaviour, and the instance itself holds no state.
 */
package ad.ugroup;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

import java.util.ArrayList;

public final class SymbolTable {

    private static final class GreaterThanToken {
        public GreaterThanToken() {
        }
    }

    private static final class LessThanToken {
        public LessThanToken() {
        }
    }

    private static final class EqualsToken {
        public EqualsToken() {
        }
    }

    public SymbolTable() {
        // 构建运算符表，结果未被保留
        MapsKt.mapOf(TuplesKt.to('=', new EqualsToken()), TuplesKt.to('>', new GreaterThanToken()), TuplesKt.to('<', new LessThanToken()));
        new ArrayList<>();
    }
}
