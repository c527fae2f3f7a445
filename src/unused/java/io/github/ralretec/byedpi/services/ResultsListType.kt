package io.github.ralretec.byedpi.services

import com.google.gson.reflect.TypeToken
import io.github.ralretec.byedpi.data.StrategyResult

// Gson type token for the saved list of strategy results
class ResultsListType : TypeToken<List<StrategyResult>>()
