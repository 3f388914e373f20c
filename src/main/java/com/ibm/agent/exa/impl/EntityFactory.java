package com.ibm.agent.exa.impl;

import com.ibm.agent.exa.AgentException;
import com.ibm.agent.exa.entity.Entity;
import com.ibm.agent.exa.entity.EntityMetaData;
import com.ibm.agent.exa.entity.EntityMetaDataCatalog;

import java.util.HashMap;

/**
 * Creates the entity of a type: an instance of the wrapper class CodeGenerator wrote
 * (package.WrapperClassName), found through the thread's context class loader, or, when there is
 * none, of ExtendedEntity or HPAEntity.
 */
public class EntityFactory {
	static final EntityFactory factory = new EntityFactory();

	final HashMap<String, Class<?>> classes = new HashMap<String, Class<?>>();

	public static EntityFactory getFactory() {
		return factory;
	}

	/**
	 * @return an empty entity of the type: no values, nothing accessed.
	 */
	public Entity createEntity(String type) throws AgentException {
		EntityMetaData md = EntityMetaDataCatalog.getInstance().get(type);
		if (md == null) {
			throw new AgentException("unknown entity type: " + type);
		}
		try {
			HPAEntity entity = (HPAEntity) getEntityClass(md).getDeclaredConstructor().newInstance();
			entity.metadata = md;
			entity.columns = new Object[md.getColumnCount()];
			return entity;
		} catch (Exception e) {
			throw new AgentException("failed to create an entity: " + type, e);
		}
	}

	synchronized Class<?> getEntityClass(EntityMetaData md) {
		Class<?> clz = classes.get(md.getType());
		if (clz == null) {
			String name = md.getWrapperClassName();
			if (md.getPackageName() != null) {
				name = md.getPackageName() + "." + name;
			}
			try {
				clz = Class.forName(name, true, Thread.currentThread().getContextClassLoader());
			} catch (ClassNotFoundException e) {
				clz = md.isExtendedEntity() ? ExtendedEntity.class : HPAEntity.class;
			}
			classes.put(md.getType(), clz);
		}
		return clz;
	}
}
