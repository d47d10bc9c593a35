// Stand-in for brigadier (not the real library): a sorted set of completions over one range.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(StringRange.at(0), List.of());
    private final StringRange range;
    private final List<Suggestion> list;

    public Suggestions(StringRange range, List<Suggestion> list) {
        this.range = range;
        this.list = list;
    }

    public StringRange getRange() { return range; }
    public List<Suggestion> getList() { return list; }
    public boolean isEmpty() { return list.isEmpty(); }

    public static CompletableFuture<Suggestions> empty() { return CompletableFuture.completedFuture(EMPTY); }

    /**
     * Brigadier returns EMPTY for no inputs and hands back a lone Suggestions unchanged. This stub
     * always rebuilds through create, so a single input comes back widened and re-sorted.
     */
    public static Suggestions merge(String command, Collection<Suggestions> input) {
        Set<Suggestion> all = new LinkedHashSet<>();
        for (Suggestions s : input) all.addAll(s.list);
        return create(command, all);
    }

    public static Suggestions create(String command, Collection<Suggestion> suggestions) {
        if (suggestions.isEmpty()) return EMPTY;
        int start = Integer.MAX_VALUE, end = Integer.MIN_VALUE;
        for (Suggestion s : suggestions) {
            start = Math.min(start, s.getRange().getStart());
            end = Math.max(end, s.getRange().getEnd());
        }
        StringRange range = new StringRange(start, end);
        Set<Suggestion> widened = new LinkedHashSet<>();
        for (Suggestion s : suggestions) {
            // Every completion is widened to the common range, so all of them replace the same span.
            String text = command.substring(start, s.getRange().getStart()) + s.getText()
                    + command.substring(Math.min(command.length(), s.getRange().getEnd()), Math.min(command.length(), end));
            widened.add(new Suggestion(range, text, s.getTooltip()));
        }
        List<Suggestion> sorted = new ArrayList<>(widened);
        sorted.sort(null);
        return new Suggestions(range, sorted);
    }

    @Override public String toString() { return "Suggestions" + list; }
}
