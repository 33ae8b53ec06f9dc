package ad.ugroup;

import ed.o_2;

import fd.a0_2;

import java.util.ArrayList;

/**
 * The three token classes have no state, and each one only marks which of '=', '>' or '<' it is
 * paired with.
 */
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
        a0_2.e(o_2.a('=', new EqualsToken()), o_2.a('>', new GreaterThanToken()), o_2.a('<', new LessThanToken()));
        new ArrayList<>();
    }
}
