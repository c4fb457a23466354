package unnamed;

public final class ExtractionException extends Exception {

    public String message;

    /**
     * Returns the public field, which the constructor sets to the string given to it.
     */
    @Override
    public final String getMessage() {
        return message;
    }

    public ExtractionException(String message) {
        super(message);
        this.message = message;
    }
}
