/*
 * Gives JGit a three-way merge strategy whose every newMerger overload builds a
 * StbRecursiveMerger, and names the strategy by this class's fully qualified name.
 */
package com.zenriza.emf.compare.integration.egit.jgit;

import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.merge.ThreeWayMergeStrategy;
import org.eclipse.jgit.merge.ThreeWayMerger;

public class StbThreeWayMergeStrategy extends ThreeWayMergeStrategy
{
   @Override
public ThreeWayMerger newMerger(Repository db) {
	   // Same as the inCore overload with inCore set to false.
	   return new StbRecursiveMerger(db, false);
   }

   @Override
   public ThreeWayMerger newMerger(Repository db, boolean inCore) {
      return new StbRecursiveMerger(db, inCore);
   }

   @Override
   public ThreeWayMerger newMerger(ObjectInserter inserter, Config config) {
      return new StbRecursiveMerger(inserter, config);
   }

   @Override
   public String getName() {
      return StbThreeWayMergeStrategy .class.getName();
   }
}
