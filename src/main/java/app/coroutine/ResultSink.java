package app.coroutine;

/** Receives one result value. */
public interface ResultSink {
    void accept(Object value);
}
