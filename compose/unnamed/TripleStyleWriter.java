/*
 * Applies three stored targets, each with its own start and end, to the StyleWriter passed as the
 * argument. It calls StyleWriter.write in the order first, second, third and returns
 * UnitResult.INSTANCE. The ranges are passed exactly as stored in the fields.
 */
package unnamed;

public final class TripleStyleWriter implements Callback {
    public StyleTarget firstTarget;
    public StyleTarget secondTarget;
    public StyleTarget thirdTarget;
    public int firstStart;
    public int firstEnd;
    public int secondStart;
    public int secondEnd;
    public int thirdStart;
    public int thirdEnd;

    @Override
    public Object apply(Object obj) {
        StyleTarget first = this.firstTarget;
        int firstFrom = this.firstStart;
        int firstTo = this.firstEnd;
        StyleTarget second = this.secondTarget;
        int secondFrom = this.secondStart;
        int secondTo = this.secondEnd;
        StyleTarget third = this.thirdTarget;
        int thirdFrom = this.thirdStart;
        int thirdTo = this.thirdEnd;
        StyleWriter styleWriter = (StyleWriter) obj;
        // The writes run in field order, so if one throws, the later ones are not applied.
        StyleWriter.write(styleWriter, first, firstFrom, firstTo);
        StyleWriter.write(styleWriter, second, secondFrom, secondTo);
        StyleWriter.write(styleWriter, third, thirdFrom, thirdTo);
        return UnitResult.INSTANCE;
    }
}
