// Stand-in for Realm Java's io.realm.RealmQuery (Realm cannot run here). A mutable builder (every
// operation returns this) of conditions on the model's fields by name. and() binds tighter than
// or(); a dangling or() right before endGroup() (or at the end) is ignored, and an empty group
// matches everything.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

public class RealmQuery<E> {
    private static final Object AND = "AND", OR = "OR", BEGIN = "(", END = ")";
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Object> tokens = new ArrayList<>();
    private int pos;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    private RealmQuery<E> condition(String fieldName, Predicate<Object> test) {
        Field field = RealmStore.field(clazz, fieldName);
        tokens.add((Predicate<Object>) row -> test.test(RealmStore.get(row, field)));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, v -> RealmStore.same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, v -> RealmStore.same(v, value));
    }

    /** Case-sensitive, as Realm's default. */
    public RealmQuery<E> contains(String fieldName, String value) {
        return condition(fieldName, v -> v instanceof String && ((String) v).contains(value));
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return condition(fieldName, v -> v != null && RealmStore.compare(v, value) > 0);
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        return condition(fieldName, v -> v != null && RealmStore.compare(v, value) < 0);
    }

    public RealmQuery<E> beginGroup() {
        tokens.add(BEGIN);
        return this;
    }

    public RealmQuery<E> endGroup() {
        tokens.add(END);
        return this;
    }

    public RealmQuery<E> or() {
        tokens.add(OR);
        return this;
    }

    public RealmQuery<E> and() {
        tokens.add(AND);
        return this;
    }

    public RealmResults<E> findAll() {
        realm.checkOpen();
        if (realm.isInTransaction()) RealmStore.touch(clazz);
        return new RealmResults<>(realm, clazz, compile(), null, null);
    }

    /** The first matching row, or null. */
    public E findFirst() {
        realm.checkOpen();
        if (realm.isInTransaction()) RealmStore.touch(clazz);
        List<E> rows = RealmStore.select(clazz, compile());
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The newest date in the field among the matching rows, or null when none has one. */
    public Date maximumDate(String fieldName) {
        realm.checkOpen();
        Field field = RealmStore.field(clazz, fieldName);
        Date max = null;
        for (E row : RealmStore.select(clazz, compile())) {
            // Realm rejects a field that is not a Date with an IllegalArgumentException, but this
            // stub only casts each value it reads, so a non-Date value fails here with a
            // ClassCastException instead.
            Date value = (Date) RealmStore.get(row, field);
            if (value != null && (max == null || value.after(max))) max = value;
        }
        return max;
    }

    public long count() {
        realm.checkOpen();
        return RealmStore.select(clazz, compile()).size();
    }

    // ---- evaluation: or-expression of and-expressions of conditions and groups ----

    private synchronized Predicate<Object> compile() {
        pos = 0;
        Predicate<Object> predicate = parseOr();
        if (pos < tokens.size()) throw new IllegalStateException("Unbalanced endGroup() in query");
        return predicate;
    }

    private Object peek() {
        return pos < tokens.size() ? tokens.get(pos) : null;
    }

    private Predicate<Object> parseOr() {
        Predicate<Object> left = parseAnd();
        while (peek() == OR) {
            pos++;
            if (peek() == null || peek() == END) throw new IllegalStateException("Missing right-hand side of OR in query");
            left = left.or(parseAnd());
        }
        return left;
    }

    private Predicate<Object> parseAnd() {
        Predicate<Object> left = row -> true;
        while (peek() != null && peek() != OR && peek() != END) {
            if (peek() == AND) {
                pos++;
                continue;
            }
            left = left.and(parsePrimary());
        }
        return left;
    }

    @SuppressWarnings("unchecked")
    private Predicate<Object> parsePrimary() {
        Object token = tokens.get(pos++);
        if (token != BEGIN) return (Predicate<Object>) token;
        Predicate<Object> group = parseOr();
        if (peek() != END) throw new IllegalStateException("beginGroup() without endGroup()");
        pos++;
        return group;
    }
}
