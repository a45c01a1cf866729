/*
 * Holds one rule of a render theme as a node in a tree: the element, key and value strings, zoom
 * bounds as strings, an identifier, the rule's property objects and its child rules. Activation
 * spreads downward. The plain make methods set the whole subtree. The typed overloads check each
 * rule's property types before switching it and before going on to its children.
 */
package de.ralvolin.app.mapsforge.customrendertheme;

import java.util.ArrayList;

public class RenderRule {

	static final int E = 0;
	static final int V = 1;
	static final int K = 2;

	/**
	 * A new rule counts as active until one of the makeInactive methods reaches it.
	 */
	private boolean active = true;
	private String element;
	private String value;
	private String key;
	private String zoomMin;
	private String zoomMax;

	private int identifier;

	/**
	 * Starts as an empty list, but setRulePropertyObjects can store null. addRulePropertyObject
	 * then builds a new list, and until that happens getRulePropertyObjects returns null.
	 */
	private ArrayList<RulePropertyObject> rulePropertyObjects = new ArrayList<>();
	/**
	 * The four make methods loop over this list, so it must not be null when any of them runs.
	 */
	private ArrayList<RenderRule> children = new ArrayList<>();

	void makeActive()
	{
		active = true;

		for (RenderRule child : children)
			child.makeActive();
	}

	/**
	 * A mismatch returns before the loop over children, so the rule's whole subtree keeps its
	 * state, even descendants whose properties all match. For example, with a parent holding types
	 * 1 and 2, a call with 1 changes nothing beneath it.
	 */
	void makeActive(int exceptionType)
	{

		// only rules whose properties are all of the given type are switched; a null list, as
		// setRulePropertyObjects may store, holds no properties
		if (rulePropertyObjects != null)
			for (RulePropertyObject rulePropertyObject : rulePropertyObjects)
				if (rulePropertyObject.type != exceptionType)
					return;

		active = true;

		for (RenderRule child : children)
			child.makeActive(exceptionType);
	}

	void makeInactive()
	{
		active = false;
		for (RenderRule child : children)
			child.makeInactive();
	}

	void makeInactive(int exceptionType)
	{

		// same as above, only rules whose properties are all of the given type are switched
		if (rulePropertyObjects != null)
			for (RulePropertyObject rulePropertyObject : rulePropertyObjects)
				if (rulePropertyObject.type != exceptionType)
					return;

		active = false;
		for (RenderRule child : children)
			child.makeInactive(exceptionType);
	}

	/**
	 * Returns the live list, so adding to or removing from it changes this rule's subtree.
	 */
	ArrayList<RenderRule> getChildren() {
		return children;
	}
	public void setChildren(ArrayList<RenderRule> children)
	{ this.children = children; }

	void addChild(RenderRule child) {
		this.children.add(child);
	}

	boolean isActive() {
		return active;
	}

	public String getE() {
		return element;
	}
	public void setE(String element) {
		this.element = element;
	}

	public String getK() {
		return key;
	}
	public void setK(String key) {
		this.key = key;
	}

	public String getV() {
		return value;
	}
	public void setV(String value) {
		this.value = value;
	}

	ArrayList<RulePropertyObject> getRulePropertyObjects()
	{ return rulePropertyObjects;}

	public void setRulePropertyObjects(ArrayList<RulePropertyObject> rulePropertyObjects)
	{ this.rulePropertyObjects = rulePropertyObjects; }
	void addRulePropertyObject(RulePropertyObject rulePropertyObject) {
		if (rulePropertyObjects == null)
			rulePropertyObjects= new ArrayList<>();

		rulePropertyObjects.add(rulePropertyObject);
	}

	/**
	 * The zoom bounds are kept as raw strings and are never parsed or checked here.
	 */
	String getZoomMin() {
		return zoomMin;
	}
	void setZoomMin(String zoomMin) {
		this.zoomMin = zoomMin;
	}

	String getZoomMax() {
		return zoomMax;
	}
	void setZoomMax(String zoomMax) {
		this.zoomMax = zoomMax;
	}

	int getIdentifier()
	{ return identifier; }
	void setIdentifier(int identifier)
	{ this.identifier = identifier; }
}
