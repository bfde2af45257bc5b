package unnamed;

/** Receives the numbers picked in the friend-recommend form ("n1;n2;"). */
public interface RecommendListener {
  /**
   * The last number is also followed by a semicolon.
   */
  void onRecommend(String numbers);
}
