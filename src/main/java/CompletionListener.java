/**
 * Callback that a SplashCanvas calls on each registered listener once its animation ends.
 */
public interface CompletionListener {
	void onComplete(SplashCanvas canvas);
}
