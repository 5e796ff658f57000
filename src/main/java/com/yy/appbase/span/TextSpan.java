/*
 * Holds how a run of text looks, fixed once Builder builds it; ChainSpan reads the package-private
 * fields.
 */
package com.yy.appbase.span;

/**
 * How a run of text looks: its size (sp) and colour (ARGB).
 */
public class TextSpan {
    final int size;
    final int color;

    private TextSpan(Builder builder) {
        this.size = builder.size;
        this.color = builder.color;
    }

    public static Builder of() {
        return new Builder();
    }

    public static class Builder {
        private int size;
        /**
         * Unless set, the colour is opaque black and the size 0, for which ChainSpan adds no size
         * span.
         */
        private int color = 0xFF000000;

        public Builder size(int sp) {
            this.size = sp;
            return this;
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public TextSpan build() {
            return new TextSpan(this);
        }
    }
}
