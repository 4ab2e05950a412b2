package com.mia.openapi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * Base of the objects of legacy (migrated) models.
 */
public class DefaultMIAObject extends EObjectImpl implements MIAObject {

	private DefaultMIAModel miaModel;

	@Override
	public DefaultMIAModel getMIAModel() {
		return miaModel;
	}

	@Override
	public void setMIAModel(DefaultMIAModel model) {
		this.miaModel = model;
	}

	/**
	 * The object linked to this one in the given role, that is the value of the feature of that
	 * name.
	 * 
	 * @throws NoSuchFeatureException
	 *             if this object's class has no such feature
	 */
	public Object getLinkedObject(String role) {
		EStructuralFeature feature = eClass().getEStructuralFeature(role);
		if (feature == null) {
			throw new NoSuchFeatureException(eClass().getName(), role);
		}
		return eGet(feature);
	}

	/**
	 * A value as a new mutable list: null gives an empty list, a collection, an iterator (drained)
	 * or an object array gives its elements, anything else a one-element list.
	 */
	public static List<Object> createList(Object value) {
		List<Object> result = new ArrayList<Object>();
		if (value == null) {
			return result;
		}
		if (value instanceof Collection) {
			result.addAll((Collection<?>) value);
		} else if (value instanceof Iterator) {
			for (Iterator<?> i = (Iterator<?>) value; i.hasNext();) {
				result.add(i.next());
			}
		} else if (value instanceof Object[]) {
			result.addAll(Arrays.asList((Object[]) value));
		} else {
			result.add(value);
		}
		return result;
	}
}
