// Stand-in for com.abdeveloper.library.MultiSelectModel (the MultiSelectDialog library), which no
// registry reachable here serves; written from QuestionnaireFragment's calls: one choice, its id
// and the name shown next to its check box.
package com.abdeveloper.library

class MultiSelectModel(val id: Int, val name: String)
