package com.belbemex.core.controllers.components

/**
 * Controller for ui output for general use case.
 */
class DefaultComponentController
	: LabelController()
