package com.google.android.gms.games.leaderboard;

/**
 * The outcome of a score submission.
 */
public final class ScoreSubmissionData {
}
