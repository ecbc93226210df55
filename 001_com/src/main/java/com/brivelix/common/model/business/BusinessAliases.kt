/*
 * Gives a short name to outcomes whose metadata is BusinessMetadata.
 */
package com.brivelix.common.model.business

import com.brivelix.architecture.business.model.ArchitectureBusiness

typealias BusinessOutcome<T> = ArchitectureBusiness.Outcome<T, BusinessMetadata>
