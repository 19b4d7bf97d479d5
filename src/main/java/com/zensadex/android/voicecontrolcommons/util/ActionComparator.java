/*
 * Orders Action objects for sorting, casting both arguments to Action, so any other type throws
 * ClassCastException. Objects of the same runtime class are ordered by whether they have a
 * groupId, then by shortText when both have one, then by title. Objects of different classes put
 * an exact Action first and otherwise compare fully qualified class names.
 */
package com.zensadex.android.voicecontrolcommons.util;

import com.zensadex.android.voicecontrolcommons.core.action.model.Action;

import java.util.Comparator;

final class ActionComparator implements Comparator<Object> {
	@Override
	public int compare(Object o1, Object o2) {
		int result;
		
		Action a1 = (Action) o1;
		Action a2 = (Action) o2;
		
		// This is an exact class test, so Action and any subclass of it go to the class-name
		// branch and never reach the group and title comparison.
		boolean isSameClass = a1.getClass() == a2.getClass();
		if (isSameClass) {
			String groupId1 = a1.groupId;
			String groupId2 = a2.groupId;
			
			if (groupId1 == null && groupId2 != null) {
				result = -1;
			} else if (groupId1 != null && groupId2 == null) {  // actions without group come first
				result = 1;
			} else {
				int groupCompare;
				if (groupId1 != null && groupId2 != null) {
					groupCompare = a1.shortText.toString().compareTo(a2.shortText.toString());
				} else {
					// When neither action has a groupId, the order comes from title alone.
					groupCompare = 0;
				}
	
				if (groupCompare != 0) {
					result = groupCompare;
				} else {
					String label1 = a1.title;
					String label2 = a2.title;
					result = label1.compareTo(label2);
				}
			}
		} else {
			// Example: a plain Action against any subclass gives -1 for the plain one. Two
			// different subclasses sort alphabetically by class name.
			Class<? extends Action> actionClass = Action.class;
			boolean o1IsAction = actionClass == a1.getClass();
			boolean o2IsAction = actionClass == a2.getClass();
			if (o1IsAction) { // Always action is prior
				result = -1;
			} else if (o2IsAction) {
				result = 1;
			} else {
				result = a1.getClass().getName().compareTo(a2.getClass().getName());
			}
		}

		return result;
	}
}
