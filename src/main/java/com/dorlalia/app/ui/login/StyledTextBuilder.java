/*
 * Builds styled text by appending pieces one after another and recording, for each piece that
 * carries spans, the offset where it began. build() then copies the gathered plain text into a
 * SpannableStringBuilder and applies each recorded span over exactly its own piece.
 */
package com.dorlalia.app.ui.login;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.List;

public class StyledTextBuilder {

    /**
     * One appended piece that carries spans, with the offset of its first character in the full
     * text.
     */
    private class StyledSegment {

        private final Object[] spans;
        private final CharSequence text;
        private final int start;

        private StyledSegment(CharSequence text, int start, Object... spans){
            this.spans = spans;
            this.text = text;
            this.start = start;
        }

        /**
         * Each span covers start to start + length; after "80" then "%", the "%" segment starts at
         * 2 and covers 2 to 3. SPAN_INCLUSIVE_EXCLUSIVE lets text later inserted at the start take
         * the style, while text at the end does not.
         */
        private void applySpan(SpannableStringBuilder builder){
            if(builder == null) return;
            for(Object span : spans){
                builder.setSpan(span, start, start + text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

    }

    private StringBuilder text;
    private List<StyledSegment> spans;

    /**
     * Each call returns a new builder from the current text, so more pieces can be appended and
     * build() called again.
     */
    public SpannableStringBuilder build(){
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text.toString());
        for(StyledSegment segment : spans){
            segment.applySpan(stringBuilder);
        }
        return stringBuilder;
    }

    public StyledTextBuilder(){
        spans = new ArrayList<>();
        text = new StringBuilder();
    }

    public StyledTextBuilder append(CharSequence c, Object... spans){
        // Pieces without spans are only appended, not recorded, so they stay unstyled.
        if(spans != null && spans.length > 0){
            // The offset is read before appending, when text.length() is exactly where the piece
            // will begin.
            StyledSegment segment = new StyledSegment(c, text.length(), spans);
            this.spans.add(segment);
        }
        this.text.append(c);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
