package ads.adapter;

public abstract class ErrorFactory {

    // Always throws; the return type lets callers write "throw ErrorFactory.newIncompatibleError()".
    public static IncompatibleClassChangeError newIncompatibleError() {
        throw new IncompatibleClassChangeError();
    }
}
