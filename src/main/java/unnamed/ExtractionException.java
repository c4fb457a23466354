package unnamed;

public final class ExtractionException extends Exception {

    public String message;

    /**
     * Returns the public field, not the string given to the constructor.
     */
    @Override
    public final String getMessage() {
        return message;
    }

    public ExtractionException(String message) {
        super(message);
    }
}
