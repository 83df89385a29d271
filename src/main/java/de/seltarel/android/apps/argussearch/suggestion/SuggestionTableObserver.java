/*
 * Watches the suggestion table and, on any reported change, tells its owning
 * SuggestionListLiveData to recompute, whatever tables are listed.
 */
package de.seltarel.android.apps.argussearch.suggestion;

import android.arch.persistence.room.InvalidationTracker;

import java.util.Set;

final class SuggestionTableObserver extends InvalidationTracker.Observer {
  final SuggestionListLiveData owner;

  SuggestionTableObserver(SuggestionListLiveData owner, String singleTableName,
      String... otherTables) {
    super(singleTableName, otherTables);
    this.owner = owner;
  }

  @Override
  public void onInvalidated(Set<String> tables) {
    owner.invalidate();
  }
}
